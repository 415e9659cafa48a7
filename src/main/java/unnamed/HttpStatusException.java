package unnamed;

import java.io.IOException;

/** An HTTP status that retrying will not fix; its message is shown to the user. */
public final class HttpStatusException extends IOException {
    public HttpStatusException(String message) {
        super(message);
    }
}
