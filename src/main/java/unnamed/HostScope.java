package unnamed;

/** The Scope an activity hands out through ComponentHostAdapter. */
public interface HostScope extends Scope {
}
