package unnamed;

/** Builds the app part of a crash event. */
public abstract class AppBuilder {
    public Execution execution;

    public abstract AppInfo build();
}
