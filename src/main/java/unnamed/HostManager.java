package unnamed;

/** The component manager a ComponentHostAdapter creates for its activity. */
public final class HostManager {
}
