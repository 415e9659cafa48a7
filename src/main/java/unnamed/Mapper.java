/*
 * Holds four components and a kind as final fields, stored as the constructor receives them; no
 * code in this class reads them.
 */
package unnamed;

/** Maps four components; kind selects the role. */
public final class Mapper {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public Mapper(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }
}
