/*
 * Wraps one element in a fixed-size list through ListOfArray.
 */
package collection;

import java.util.List;

public abstract class ListOf1 {
    public static List of(Object e1) {
        return ListOfArray.of(new Object[]{e1});
    }
}
