package unnamed;

/** The LazyValue under the name some callers construct it by. */
public final class Lazy extends LazyValue {
    public Lazy(ValueSupplier initializer) {
        super(initializer);
    }
}
