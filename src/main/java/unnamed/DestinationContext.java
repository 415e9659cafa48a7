package unnamed;

/** Where events go: a backend, a priority and optional extras. */
public abstract class DestinationContext {
    public String backendName;
    public EventPriority priority;
    public byte[] extras;
}
