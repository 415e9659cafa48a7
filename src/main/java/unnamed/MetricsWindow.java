package unnamed;

/** The time span a metrics report covers, in milliseconds. */
public final class MetricsWindow {
    public final long startMs;
    public final long endMs;

    public MetricsWindow(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
