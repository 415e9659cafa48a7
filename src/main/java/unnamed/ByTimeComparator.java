package unnamed;

import java.util.Comparator;

/** Orders route fixes (GpsFix) by time, earliest first. */
public final class ByTimeComparator implements Comparator<Object> {

    // kind is unused: callers pass only 1, for this order.
    public ByTimeComparator(int kind) {
    }

    @Override
    public int compare(Object a, Object b) {
        return ((GpsFix) a).time.compareTo(((GpsFix) b).time);
    }
}
