package unnamed;

/** A lon/lat box (degrees) with the zoom range whose tiles it stands for. */
public final class TileBox {
    public final double minLon;
    public final double minLat;
    public final double maxLon;
    public final double maxLat;
    public final int minZoom;
    public final int maxZoom;

    public TileBox(double minLon, double minLat, double maxLon, double maxLat, int minZoom, int maxZoom) {
        this.minLon = minLon;
        this.minLat = minLat;
        this.maxLon = maxLon;
        this.maxLat = maxLat;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }
}
