package unnamed;

/** A value computed by its initializer on first use and kept from then on (thread-safe). */
public class LazyValue implements Provider {
    private ValueSupplier initializer;
    private Object value;

    public LazyValue(ValueSupplier initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.get();
            // Dropped once used, so the initializer runs only once.
            initializer = null;
        }
        return value;
    }

    public final Object get() {
        return getValue();
    }
}
