package unnamed;

/** Work run after a task completes, given its outcome. */
public interface TaskContinuation {

    Object continueAfter(AsyncResult result);
}
