package unnamed;

import java.io.File;

/** Makes the Storage for a DataStore's file. */
public interface StorageFactory {

    Object create(File file);
}
