package unnamed;

/** An event's destination as the transport runtime sees it: the backend by name. */
public abstract class TransportTarget extends DestinationContext {
    public String name;
}
