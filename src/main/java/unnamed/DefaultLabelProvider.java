package unnamed;

/** Computes a process label from the device info (a library fragment no job reaches: not written). */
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
