package unnamed;

import java.util.concurrent.CancellationException;

/**
 * A coroutine running in context; active tells whether it starts at once (a library fragment the
 * app never reaches: the job machinery is not implemented).
 */
public abstract class BaseCoroutine {
    public final JobContext context;
    public final boolean active;

    protected BaseCoroutine(JobContext context, boolean active) {
        this.context = context;
        this.active = active;
    }

    public abstract void onCancelled(Throwable cause, boolean handled);

    public abstract void onCompleted(Object state);

    public abstract void cancelInternal(CancellationException exception);

    public boolean isCancelled() {
        throw new UnsupportedOperationException();
    }

    public String cancellationMessage() {
        throw new UnsupportedOperationException();
    }

    public void cancelCoroutine(CancellationException cause) {
        throw new UnsupportedOperationException();
    }
}
