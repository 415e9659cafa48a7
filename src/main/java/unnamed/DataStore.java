package unnamed;

import java.io.File;

/** A data store over one file: its serializer, its storage and what runs when it closes. */
public final class DataStore {
    public final File file;
    public final Object serializer;
    public final Storage store;
    public final SwitchSupplier onClose;

    public DataStore(File file, Object serializer, Storage store, SwitchSupplier onClose) {
        this.file = file;
        this.serializer = serializer;
        this.store = store;
        this.onClose = onClose;
    }
}
