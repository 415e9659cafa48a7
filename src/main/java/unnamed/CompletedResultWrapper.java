package unnamed;

/** A completed state that wraps its value. */
public abstract class CompletedResultWrapper {
    public CompletedValue value;
}
