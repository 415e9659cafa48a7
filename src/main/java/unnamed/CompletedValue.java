package unnamed;

/** The value a CompletedResultWrapper holds. */
public interface CompletedValue {
}
