package unnamed;

/** Called once a task is complete, successful or not. */
public interface CompletionListener<T> {

    void onComplete(AsyncResult<T> task);
}
