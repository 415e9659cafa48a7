package unnamed;

import android.os.SharedMemory;
import android.system.ErrnoException;
import android.system.OsConstants;

/** Helpers for the shared memory region a large BytesParcelable payload travels in. */
public final class SharedMemoryUtils {

    private SharedMemoryUtils() {
    }

    public static SharedMemory create(int size) throws ErrnoException {
        return SharedMemory.create("BytesParcelable", size);
    }

    public static void setProtection(SharedMemory memory, int protection) {
        memory.setProtect(protection);
    }

    /** Closes the region for writing: the reader gets it read-only. */
    public static void close(SharedMemory memory) {
        memory.setProtect(OsConstants.PROT_READ);
    }
}
