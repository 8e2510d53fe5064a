/*
 * Turns three elements, in argument order, into a raw List through ListOfArray.of.
 */
package app.device;

import collection.ListOfArray;

import java.util.List;

public abstract class ListOf3 {
    public static List of(Object e1, Object e2, Object e3) {
        return ListOfArray.of(new Object[]{e1, e2, e3});
    }
}
