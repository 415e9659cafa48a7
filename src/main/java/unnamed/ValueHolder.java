package unnamed;

/** One mutable value. */
public final class ValueHolder<T> {
    public T value;
}
