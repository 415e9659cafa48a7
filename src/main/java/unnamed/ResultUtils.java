package unnamed;

/** Reads a coroutine result value. */
public abstract class ResultUtils {

    /** The failure's exception, or null for a success value. */
    public static Throwable exceptionOf(Object result) {
        throw new UnsupportedOperationException();
    }
}
