package unnamed;

import android.os.Parcel;

/**
 * Runtime error raised while reading a {@link Parcel}.
 */
public class ParcelException extends RuntimeException {
    /**
     * Builds a ParcelException whose message records {@code parcel}'s position
     * and size after {@code detail}.
     *
     * @param detail human-readable description of the parcel error
     * @param parcel the parcel being read
     */
    public ParcelException(String detail, Parcel parcel) {
        super(detail + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }

    /**
     * Creates a new ParcelException with the given detail message.
     *
     * @param message the detail message
     */
    public ParcelException(String message) {
        super(message);
    }

    /**
     * Creates a new ParcelException with the given cause.
     *
     * @param cause the cause
     */
    public ParcelException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new ParcelException.
     */
    public ParcelException() {
        super();
    }

    /**
     * Creates a new ParcelException with the given detail message and cause.
     *
     * @param message the detail message
     * @param cause   the cause
     */
    public ParcelException(String message, Throwable cause) {
        super(message, cause);
    }
}
