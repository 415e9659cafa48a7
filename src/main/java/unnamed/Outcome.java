package unnamed;

/** The outcome a PmTilesUtil callback receives. */
public interface Outcome {
}
