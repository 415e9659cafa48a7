package unnamed;

/** The owner whose lifecycle events reach the observers. */
public interface LifecycleSource {
}
