package unnamed;

/** Marks a frame where the search for a ThreadLocalElement stops. */
public interface ContinuationMarker {
}
