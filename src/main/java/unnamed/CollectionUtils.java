/*
 * Offers a stable sorted copy and the last element of a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

/** List helpers. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** A sorted copy of list; equal elements keep their order. */
    public static List sorted(List list, Comparator comparator) {
        // Sorting a copy leaves the caller's list unchanged.
        ArrayList copy = new ArrayList(list);
        copy.sort(comparator);
        return copy;
    }

    public static Object last(List list) {
        // Without this check, get(-1) would throw IndexOutOfBoundsException instead.
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }
}
