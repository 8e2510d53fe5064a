/*
 * Returns Arrays.asList, so the list writes through to the given array and cannot change size.
 */
package collection;

import java.util.Arrays;
import java.util.List;

public abstract class ListOfArray {
    public static List of(Object[] elements) {
        return Arrays.asList(elements);
    }
}
