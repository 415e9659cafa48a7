/*
 * An abstract channel buffer that keeps its close handler in a volatile slot changed atomically
 * through CLOSE_HANDLER.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A channel's buffer; closeHandler, swapped through CLOSE_HANDLER, runs once it is closed. */
public abstract class ChannelBuffer {
    /**
     * The updater finds the field by the string "closeHandler", so renaming the field or dropping
     * volatile makes class initialization fail.
     */
    public static final AtomicReferenceFieldUpdater<ChannelBuffer, Object> CLOSE_HANDLER =
            AtomicReferenceFieldUpdater.newUpdater(ChannelBuffer.class, Object.class, "closeHandler");

    public volatile Object closeHandler;

    public abstract boolean close(Throwable cause, boolean cancel);

    public abstract Throwable closeCause();

    public abstract Object registerSend(SelectRegistration registration, Object hint);

    public abstract Object offer(Object element);
}
