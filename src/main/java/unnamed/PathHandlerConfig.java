package unnamed;

/** Where a path handler serves: scheme (allowHttp), authority and path prefix. */
public abstract class PathHandlerConfig {
    public String pathPrefix;
    public boolean allowHttp;
    public String authority;
    public AssetPathHandler handler;
}
