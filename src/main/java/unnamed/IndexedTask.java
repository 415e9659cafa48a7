package unnamed;

/** A task of the given kind on a target (a library fragment the app never reaches). */
public final class IndexedTask {
    public final int kind;
    public final Object target;

    public IndexedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
