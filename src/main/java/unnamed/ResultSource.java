package unnamed;

/** The side that finishes a task, with a result or an exception. TaskCompletion implements it. */
public interface ResultSource<T> {

    void setResult(T result);

    void setException(Exception exception);
}
