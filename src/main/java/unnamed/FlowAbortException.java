/*
 * Cancellation thrown to stop a flow early, carrying the owner it was created with.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class FlowAbortException extends CancellationException {
    /**
     * Transient, so it is left out if the exception is serialized.
     */
    public final transient Object result;

    public FlowAbortException(FlowOwner obj) {
        super("Flow was aborted, no more elements needed");
        this.result = obj;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // Leaves the stack trace empty, which makes constructing and throwing this exception
        // cheaper.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
