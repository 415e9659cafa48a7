package unnamed;

/** Computes a process label from the device info (a library fragment the app never reaches: not implemented). */
public final class DefaultLabelProvider implements ValueSupplier {
    public final int kind;
    public final DeviceInfo deviceInfo;

    public DefaultLabelProvider(int kind, DeviceInfo deviceInfo) {
        this.kind = kind;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public Object get() {
        throw new UnsupportedOperationException();
    }
}
