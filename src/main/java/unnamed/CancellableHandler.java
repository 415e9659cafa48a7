/*
 * Runs as a coroutine job that forwards sends and offers to a ChannelBuffer and closes that buffer
 * when the job ends. Normal completion closes it with a null cause, and cancellation closes it
 * with the cancellation cause. Close handlers use the buffer's CLOSE_HANDLER atomic slot, which
 * moves from null to a handler, or from the closed marker to the invoked marker. cancelInternal
 * closes the buffer before cancelling the coroutine.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A coroutine that sends into a channel buffer and closes the buffer when it
 * completes or is cancelled.
 */
public final class CancellableHandler extends BaseCoroutine implements ChannelScope, ChannelSink {
    public final ChannelBuffer continuation;

    public CancellableHandler(JobContext context, ChannelBuffer continuation) {
        super(context, true);
        this.continuation = continuation;
    }

    @Override
    public final void onCancelled(Throwable cause, boolean handled) {
        // The cause goes to the context's uncaught-exception handling only when close returns
        // false and the caller did not mark it handled.
        if (continuation.close(cause, false) || handled) return;
        ExceptionHandling.handleUncaught(context, cause);
    }

    @Override
    public final void onCompleted(Object state) {
        continuation.close(null, false);
    }

    /** Registers the handler run once the buffer is closed; only one may be registered. */
    public final void invokeOnClose(CloseHandler handler) {
        AtomicReferenceFieldUpdater updater = ChannelBuffer.CLOSE_HANDLER;
        ChannelBuffer continuation = this.continuation;
        // Calling getClass() throws NullPointerException before the loop if the buffer reference
        // is null.
        continuation.getClass();
        // A handler is installed only from an empty slot. The loop stops once the slot holds
        // anything other than null.
        do {
            if (updater.compareAndSet(continuation, null, handler)) {
                return;
            }
        } while (updater.get(continuation) == null);
        Object obj;
        // The closed marker means the buffer has already closed. Swapping it to the invoked marker
        // lets only one caller run its handler, and that handler runs at once with the close
        // cause. If another thread changes the slot first, the outer loop reads it again.
        while (true) {
            obj = updater.get(continuation);
            final CompletionState completionState = ChannelMarkers.CLOSE_HANDLER_CLOSED;
            if (obj != completionState)
                break;
            final CompletionState updateState = ChannelMarkers.CLOSE_HANDLER_INVOKED;
            do {
                if (updater.compareAndSet(continuation, completionState, updateState)) {
                    final Throwable cause = continuation.closeCause();
                    handler.handle(cause);
                    return;
                }
            } while (updater.get(continuation) == completionState);
        }
        // Any other value means a handler already holds the slot. The invoked marker gets a fixed
        // message, and a registered handler is included in the message.
        final CompletionState completionState2 = ChannelMarkers.CLOSE_HANDLER_INVOKED;
        if (obj == completionState2) {
            ErrorReporter.illegalState("Another handler was already registered and successfully invoked");
            return;
        }
        ErrorReporter.illegalStateWithValue("Another handler is already registered: ", obj);
    }

    @Override
    public final void cancel(CancellationException cause) {
        // Cancelling a job that is already cancelled does nothing.
        final boolean cancelled = isCancelled();
        if (cancelled)
            return;
        if (cause == null) {
            // A null cause is replaced by a default exception built from cancellationMessage, with
            // this job attached.
            cause = new CancelledJobException(cancellationMessage(), (Throwable) null, this);
        }
        cancelInternal(cause);
    }

    @Override
    public final Object registerSend(SelectRegistration registeredReceiver, Object receiveHint) {
        final ChannelBuffer continuation = this.continuation;
        return continuation.registerSend(registeredReceiver, receiveHint);
    }

    @Override
    public final Object offer(Object element) {
        return continuation.offer(element);
    }

    @Override
    public final void cancelInternal(CancellationException exception) {
        // The buffer is closed with the exception before the coroutine itself is cancelled.
        continuation.close(exception, true);
        cancelCoroutine(exception);
    }
}
