package unnamed;

/** Builds a crash event. */
public abstract class EventBuilder {
    public AppInfo app;

    public abstract Object build();
}
