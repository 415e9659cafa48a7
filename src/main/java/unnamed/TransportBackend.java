package unnamed;

/** A backend that sends transport events. */
public interface TransportBackend {
}
