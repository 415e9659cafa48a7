package unnamed;

/**
 * Receives a result. PmTilesUtil.kt implements this and declares onError(Throwable) and
 * onResult(Outcome) of its own, so neither may be declared here.
 */
public interface ResultCallback {

    /** A result: an activity result (ActivityResultTask), or the transport scheduler's failure, null when the event was queued (DispatchRunnable). */
    void onResult(Object result);

    /** Hands a result on (MultiTask kind 2; a library fragment the app never reaches: not implemented). */
    default void deliver(Object result) {
        throw new UnsupportedOperationException();
    }
}
