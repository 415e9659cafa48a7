package unnamed;

import java.util.HashSet;
import java.util.Set;

/** How to build a DataStore: its file, serializer and storage; and the paths that have an active store. */
public abstract class DataStoreConfig {
    public static final Object lock = new Object();
    // Guarded by lock.
    public static final Set<String> activePaths = new HashSet<>();
    public ValueSupplier fileProvider;
    public Object serializer;
    public StorageFactory storageFactory;
}
