package unnamed;

/** A record's metadata (Health Connect's Metadata): here only the device it came from. */
public final class Metadata {
    public final Device device;

    public Metadata(Device device) {
        this.device = device;
    }
}
