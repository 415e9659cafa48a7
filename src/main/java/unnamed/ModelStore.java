package unnamed;

/** A store of view models. */
public interface ModelStore {
}
