package unnamed;

/** The app part of a crash event, with its execution. */
public abstract class AppInfoImpl extends AppInfo {
    public Object execution;
}
