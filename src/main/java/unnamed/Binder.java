package unnamed;

/** One class for several binding roles; kind selects the role. */
public final class Binder {
    public final Object first;
    public final Object second;
    public final int kind;
    public final boolean flag;

    public Binder(Object first, int kind) {
        this(first, null, kind, false);
    }

    public Binder(Object first, Object second, int kind, boolean flag) {
        this.first = first;
        this.second = second;
        this.kind = kind;
        this.flag = flag;
    }
}
