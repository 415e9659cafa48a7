package unnamed;

import java.util.Comparator;

/** Orders route fixes (GpsFix) by time, earliest first. */
public final class ByTimeComparator implements Comparator<Object> {

    // kind numbers the merged comparator classes of the compiled form; 1 is the only one used.
    public ByTimeComparator(int kind) {
    }

    @Override
    public int compare(Object a, Object b) {
        return ((GpsFix) a).time.compareTo(((GpsFix) b).time);
    }
}
