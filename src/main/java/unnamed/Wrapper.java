package unnamed;

/** One class for several small wrapper roles; kind selects the role and target holds its object. */
public final class Wrapper {
    public final int kind;
    public final Object target;

    public Wrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
