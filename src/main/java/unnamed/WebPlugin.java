package unnamed;

/** A web view plugin that may serve paths. */
public interface WebPlugin {
    Object getPathHandler();
}
