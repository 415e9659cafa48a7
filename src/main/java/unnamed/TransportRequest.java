package unnamed;

/** An event on its way to a transport backend; StoredEvent is the one kind there is. */
public interface TransportRequest {
}
