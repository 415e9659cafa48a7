package unnamed;

import java.io.IOException;

/** Thrown when a job's cancel flag is set; an IOException so it passes through I/O paths. */
public final class CancelledException extends IOException {
    public CancelledException() {
        super("Cancelled");
    }
}
