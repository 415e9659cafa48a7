package unnamed;

/** A backend that adds its own data to an event before it is stored. */
public interface BackendAdapter extends TransportBackend {

    TransportRequest createRequest(TransportRequest request);
}
