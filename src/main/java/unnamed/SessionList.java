package unnamed;

import java.util.AbstractList;

/** A fixed list over an array of records. */
public final class SessionList extends AbstractList<Session> {
    public final Session[] values;

    // isVarargs tells whether values came from a varargs call; the list reads the same either way.
    public SessionList(Session[] values, boolean isVarargs) {
        this.values = values;
    }

    @Override
    public Session get(int index) {
        return values[index];
    }

    @Override
    public int size() {
        return values.length;
    }
}
