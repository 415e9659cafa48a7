package unnamed;

/** A record's metadata (Health Connect's Metadata): here only the device it came from. */
public final class FixStoreWrapper {
    public final FixStore device;

    public FixStoreWrapper(FixStore device) {
        this.device = device;
    }
}
