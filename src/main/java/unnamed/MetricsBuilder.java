package unnamed;

/** A metrics report being filled in. */
public abstract class MetricsBuilder {
    public Object logSources;
    public Object window;
    public Object globalMetrics;
    public Object appNamespace;
}
