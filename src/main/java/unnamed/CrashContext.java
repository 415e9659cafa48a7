package unnamed;

/** What a crash handler knows at crash time: the throwable and the report loader. */
public abstract class CrashContext {
    public Throwable throwable;
    public SettingsLoader loader;
}
