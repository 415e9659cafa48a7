package unnamed;

import kotlin.coroutines.CoroutineContext;

/** A dispatcher's failure, with the dispatcher and the context it was given. */
public final class DispatchFailureException extends RuntimeException {
    public final CoroutineDispatcher dispatcher;
    public final CoroutineContext context;

    public DispatchFailureException(Throwable cause, CoroutineDispatcher dispatcher, CoroutineContext context) {
        super(cause);
        this.dispatcher = dispatcher;
        this.context = context;
    }
}
