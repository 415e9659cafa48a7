package unnamed;

import java.io.File;

/**
 * A supplier whose kind picks what it supplies: kind 1 releases a DataStore's file (arg) so another
 * store may open it; kind 4 gives the byte form of a BytesParcelable's (arg) payload.
 */
public final class SwitchSupplier implements ValueSupplier {
    public final int kind;
    public final Object arg;

    public SwitchSupplier(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public Object getValue() {
        if (kind == 4) {
            return ((BytesParcelable) arg).getPayload().toByteArray();
        }
        synchronized (DataStoreConfig.lock) {
            DataStoreConfig.activePaths.remove(((File) arg).getAbsolutePath());
        }
        return null;
    }
}
