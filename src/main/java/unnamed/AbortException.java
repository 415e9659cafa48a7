package unnamed;

/** Thrown out of a coroutine block to fail the coroutine with throwable. */
public abstract class AbortException extends RuntimeException {
    public final Throwable throwable;

    protected AbortException(Throwable throwable) {
        this.throwable = throwable;
    }
}
