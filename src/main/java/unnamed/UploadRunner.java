package unnamed;

/** Uploads stored events: holds the event store and the clock. */
public abstract class UploadRunner {
    public Object store;
    public Object clock;
}
