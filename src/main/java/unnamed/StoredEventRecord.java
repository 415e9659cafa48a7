package unnamed;

/** A stored event with its row id and destination. */
public final class StoredEventRecord {
    public final long id;
    public final DestinationContext context;
    public final StoredEvent event;

    public StoredEventRecord(long id, DestinationContext context, StoredEvent event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
