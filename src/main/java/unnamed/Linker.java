package unnamed;

/** Links two components; kind selects the role. */
public final class Linker {
    public final int kind;
    public final Object first;
    public final Object second;

    public Linker(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
