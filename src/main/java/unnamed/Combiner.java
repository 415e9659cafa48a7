/*
 * Holds three components and a kind number, all fixed at construction; nothing in this class reads
 * them.
 */
package unnamed;

/** Combines three components; kind selects the role. */
public final class Combiner {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public Combiner(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }
}
