package unnamed;

/** A web view engine and its plugin manager. */
public abstract class WebEngine {
    public PluginManager pluginManager;
}
