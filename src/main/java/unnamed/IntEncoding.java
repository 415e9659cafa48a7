/*
 * Three integer encoding modes.
 */
package unnamed;

public enum IntEncoding {
    DEFAULT,
    SIGNED,
    FIXED;

    private IntEncoding() {
    }
}
