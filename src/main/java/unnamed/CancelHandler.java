package unnamed;

/** Run when a job is cancelled or completes. */
public interface CancelHandler {
    boolean onCancelling();

    void invoke(Throwable cause);
}
