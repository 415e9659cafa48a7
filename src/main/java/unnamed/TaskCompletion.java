package unnamed;

/** The completing side of a task: whoever holds it finishes {@link #task}, once. */
public class TaskCompletion<T> implements ResultSource<T> {
    public final Task<T> task = new Task<>();

    @Override
    public void setResult(T result) {
        task.complete(result);
    }

    @Override
    public void setException(Exception exception) {
        task.fail(exception);
    }
}
