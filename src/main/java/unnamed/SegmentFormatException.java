package unnamed;

import java.io.IOException;

/** A routing segment whose index cannot be read cell by cell. */
public final class SegmentFormatException extends IOException {
    public SegmentFormatException(String message) {
        super(message);
    }
}
