package unnamed;

/** A task of the crash reporting fragments. */
public abstract class BaseTask<T> extends Task<T> {
}
