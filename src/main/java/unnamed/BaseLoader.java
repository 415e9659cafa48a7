package unnamed;

/** Base of the loaders; it keeps their config. */
public abstract class BaseLoader {
    public final LoaderConfig config;

    public BaseLoader(LoaderConfig config) {
        this.config = config;
    }
}
