package unnamed;

/**
 * Supplies a value, e.g. the initializer of a LazyValue. Implementers name the method get or
 * getValue; each default calls the other, so an implementer defines exactly one of them.
 */
public interface ValueSupplier {
    default Object get() {
        return getValue();
    }

    default Object getValue() {
        return get();
    }
}
