package unnamed;

/** Creates an object on request; AbstractFactory is its base. */
public interface Factory {
}
