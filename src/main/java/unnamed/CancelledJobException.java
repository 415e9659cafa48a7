package unnamed;

import java.util.concurrent.CancellationException;

/** A job was cancelled; job is the job. */
public final class CancelledJobException extends CancellationException {
    public final Object job;

    public CancelledJobException(String message, Throwable cause, Object job) {
        super(message);
        initCause(cause);
        this.job = job;
    }
}
