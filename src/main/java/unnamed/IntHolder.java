package unnamed;

import java.io.Serializable;

/**
 * A mutable holder for an int value.
 */
public final class IntHolder implements Serializable {
    /**
     * contained value
     */
    public int value;

    /**
     * Returns the value as a String.
     *
     * @return the value as a String.
     */
    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
