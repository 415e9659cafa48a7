package unnamed;

import java.io.IOException;

/** The remote file changed (validator or size) while its ranges were being fetched. */
public final class ResumeFailedException extends IOException {
    public ResumeFailedException(String message) {
        super(message);
    }
}
