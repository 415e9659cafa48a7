package unnamed;

/** A task's outcome under the name the datatransport fragments use; the same as TaskResult. */
public interface AsyncResult<T> extends TaskResult<T> {
}
