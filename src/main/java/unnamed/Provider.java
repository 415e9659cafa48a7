package unnamed;

/** Provides a value, possibly made on first use. */
public interface Provider {
    Object get();
}
