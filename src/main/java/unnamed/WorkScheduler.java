package unnamed;

/** Schedules the upload work for a destination. */
public interface WorkScheduler {

    void schedule(DestinationContext context, int attempt, boolean force);
}
