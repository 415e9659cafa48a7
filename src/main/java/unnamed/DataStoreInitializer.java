/*
 * Supplies a value for a DataStoreHolder, chosen by kind. Kind 0 returns the store field of the
 * holder's lazily built DataStore. Any other kind builds a new DataStore for the config's file,
 * first recording the file's canonical path in a shared set under a lock, so that a second store
 * for the same file fails instead of opening.
 */
package unnamed;

import java.io.File;

public final class DataStoreInitializer extends ArityLambda implements ValueSupplier {
    public final int kind;
    public final DataStoreHolder holder;

    @Override
    public final Object getValue() {
        try {
            switch (kind) {
                case 0:
                    return ((DataStore) holder.lazyStore.getValue()).store;
                default:
                    var holder = this.holder;
                    var config = holder.config;
                    var file = (File) config.fileProvider.getValue();
                    // Canonicalizing first makes different paths to one file map to a single entry
                    // in activePaths.
                    var canonicalFile = file.getCanonicalFile();
                    synchronized (DataStoreConfig.lock) {
                        var path = canonicalFile.getAbsolutePath();
                        // add returns false when the path is already present, for example on a
                        // second build for the same file, and that case throws.
                        if (!DataStoreConfig.activePaths.add(path))
                            throw new IllegalStateException(("There are multiple DataStores active for the same file: " + path + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).").toString());
                        path.getClass();
                    }
                    // The canonical file, not the one from fileProvider, is passed to the
                    // serializer, the storage factory and the SwitchSupplier.
                    var store = new DataStore(canonicalFile, config.serializer, (Storage) config.storageFactory.create(canonicalFile), new SwitchSupplier(1, canonicalFile));
                    return store;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public DataStoreInitializer(DataStoreHolder holder, int kind) {
        super(0);
        this.kind = kind;
        this.holder = holder;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
