package unnamed;

/** A coroutine whose block runs on the caller's thread until it completes or suspends. */
public interface BlockingCoroutine<T> {
    void completeWithFailure(FailureResult failure);

    Object tryComplete(Object state);

    void afterCompletion();
}
