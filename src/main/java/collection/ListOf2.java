/*
 * Wraps two elements, in order, in a fixed-size list through ListOfArray.
 */
package collection;

import java.util.List;

public abstract class ListOf2 {
    public static List of(Object e1, Object e2) {
        return ListOfArray.of(new Object[]{e1, e2});
    }
}
