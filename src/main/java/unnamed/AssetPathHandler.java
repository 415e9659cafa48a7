package unnamed;

/** Serves app assets for a web view client and its engine. */
public abstract class AssetPathHandler {
    public Object client;
    public Object engine;
}
