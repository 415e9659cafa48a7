package unnamed;

/** The app part of a crash event. */
public abstract class AppInfo {

    public abstract AppBuilder toBuilder();
}
