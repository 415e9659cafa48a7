/*
 * Sends a subclass's payload through a Parcel using the byte array that data supplies. Arrays of
 * up to 16384 bytes are written inline after an int 0. Larger arrays are copied into a
 * SharedMemory region that is written after an int 1, and describeContents reports a file
 * descriptor in that case. Equality and hashing compare the payloads from getPayload, not the
 * bytes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.system.OsConstants;

import java.nio.ByteBuffer;

public abstract class BytesParcelable implements Parcelable {

    public abstract Message getPayload();

    /**
     * Supplies the encoded bytes through SwitchSupplier case 4 with this object; every read below
     * casts the value to byte[], so the supplier must yield a byte array.
     */
    public final Lazy data = new Lazy(new SwitchSupplier(4, this));

    @Override
    public final int describeContents() {
        Object value = data.getValue();
        value.getClass();
        // Uses the same threshold as writeToParcel, so a 20000-byte payload is flagged as carrying
        // a file descriptor and goes through shared memory.
        return ((byte[]) value).length > 16384 ? Parcelable.CONTENTS_FILE_DESCRIPTOR : 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        BytesParcelable that = (BytesParcelable) other;
        return ListFactory.areEqual(getPayload(), that.getPayload());
    }

    @Override
    public final int hashCode() {
        return getPayload().hashCode();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        try {
            out.getClass();
            Object value = data.getValue();
            value.getClass();
            byte[] bytes = (byte[]) value;
            if (bytes.length <= 16384) {
                // A reader must read this int first to know whether a byte array or a SharedMemory
                // follows.
                out.writeInt(0);
                Object value2 = data.getValue();
                value2.getClass();
                out.writeByteArray((byte[]) value2);
                return;
            }
            // Large payloads go through shared memory instead of the parcel itself
            out.writeInt(1);
            Object value3 = data.getValue();
            value3.getClass();
            byte[] data = (byte[]) value3;
            SharedMemory memory;
            // The region is sized to the array exactly, so put fills it from start to end.
            SharedMemory ashmem = SharedMemoryUtils.create(data.length);
            Throwable thrown = null;
            try {
                memory = ashmem;
                int prot = OsConstants.PROT_READ | OsConstants.PROT_WRITE;
                SharedMemoryUtils.setProtection(memory, prot);
                ByteBuffer buffer = memory.mapReadWrite();
                buffer.put(data);
                SharedMemoryUtils.close(memory);
                memory.writeToParcel(out, flags);
            } catch (Throwable t) {
                thrown = t;
                throw t;
            } finally {
                // Runs whether or not the write succeeded, passing ashmem and any caught throwable
                // to closeWithSuppressed.
                ResultFactory.closeWithSuppressed(ashmem, thrown);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws the given throwable through an unchecked generic cast, so checked exceptions pass
     * without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
