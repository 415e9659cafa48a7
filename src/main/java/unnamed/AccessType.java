/*
 * Three access kinds, each carrying a fixed int code 0 to 2.
 */
package unnamed;

public enum AccessType {
    ACCESS_TYPE_UNKNOWN(0),
    ACCESS_TYPE_READ(1),
    ACCESS_TYPE_WRITE(2);
    
    public final int value;

    private AccessType(int i) {
        this.value = i;
    }
}
