/*
 * Holds one integer constant, NONE, which a static initializer sets to zero.
 */
package unnamed;

public abstract class Flags {

    public static final int NONE;

    static {
        NONE = 0;
    }
}
