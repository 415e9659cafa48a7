package unnamed;

import java.util.List;

/** A metrics report: its window, the drops per log source, storage usage and the app namespace. */
public final class MetricsReport {
    public final MetricsWindow window;
    public final List logSources;
    public final GlobalUsage globalMetrics;
    public final String appNamespace;

    public MetricsReport(MetricsWindow window, List logSources, GlobalUsage globalMetrics, String appNamespace) {
        this.window = window;
        this.logSources = logSources;
        this.globalMetrics = globalMetrics;
        this.appNamespace = appNamespace;
    }
}
