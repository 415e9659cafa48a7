package unnamed;

/** Stores events and schedules their upload. */
public abstract class EventScheduler {
    public EventStore eventStore;
    public WorkScheduler workScheduler;
}
