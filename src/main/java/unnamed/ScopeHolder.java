package unnamed;

/** A component scope: its provider and its lazily listed dependencies (a library fragment the app never reaches). */
public abstract class ScopeHolder {
    public ComponentProvider provider;
    public Object dependencies;
}
