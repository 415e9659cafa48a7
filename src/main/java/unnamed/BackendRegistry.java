package unnamed;

/** The transport backends by name. */
public interface BackendRegistry {

    TransportBackend find(String name);
}
