package unnamed;

/** A coroutine that ended with exception; handled tells whether a handler already took it. */
public final class FailureResult {
    public final Throwable exception;
    public final boolean handled;

    public FailureResult(Throwable exception, boolean handled) {
        this.exception = exception;
        this.handled = handled;
    }
}
