/*
 * Packs exactly nine arguments, in order, into a fixed-size list built on a new array by
 * ListOfArray.
 */
package app.device;

import collection.ListOfArray;

import java.util.List;

public abstract class ListOf9 {
    public static List of(Object e1, Object e2, Object e3, Object e4, Object e5, Object e6, Object e7, Object e8, Object e9) {
        return ListOfArray.of(new Object[]{e1, e2, e3, e4, e5, e6, e7, e8, e9});
    }
}
