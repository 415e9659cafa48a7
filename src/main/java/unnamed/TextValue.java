/*
 * Wraps a string and rejects null at construction through getClass(). Equality compares the
 * wrapped strings through ListFactory.areEqual, while hashCode and toString use the string
 * directly.
 */
package unnamed;

public final class TextValue {
    public final String value;

    public TextValue(String value) {
        value.getClass();
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof TextValue)) {
            return false;
        }
        String other = ((TextValue) o).value;
        return ListFactory.areEqual(this.value, other);
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final String toString() {
        return value;
    }
}
