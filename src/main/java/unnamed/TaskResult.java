package unnamed;

/** The outcome of a finished task, as its completion listeners read it. Task implements it. */
public interface TaskResult<T> {

    boolean isSuccessful();

    T getResult();

    Exception getException();
}
