package unnamed;

/** One region download waiting in, or taken from, OfflineRegionManager's queue. */
public final class DownloadJob {
    public final MapSourceSpec source;
    public final String region;
    public final String title;
    // The site origin the region's routing segments and assets are fetched for.
    public final String origin;

    public DownloadJob(MapSourceSpec source, String region, String title, String origin) {
        this.source = source;
        this.region = region;
        this.title = title;
        this.origin = origin;
    }
}
