/*
 * Holds a continuation's resume mode, its delegate and two volatile fields, state and decision,
 * which are changed atomically through the static field updaters.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;

/**
 * A continuation that can be cancelled while it waits (a library fragment the app never reaches:
 * its methods are not implemented).
 */
public final class CancellableContinuationImpl<T> {
    /**
     * The updater finds the field by the string "state", so the field must keep that name, stay
     * volatile and stay an Object; otherwise newUpdater throws when the class is initialized.
     */
    public static final AtomicReferenceFieldUpdater<CancellableContinuationImpl, Object> stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(CancellableContinuationImpl.class, Object.class, "state");
    /**
     * The same rule holds for "decision", which must stay a volatile int.
     */
    public static final AtomicIntegerFieldUpdater<CancellableContinuationImpl> decisionUpdater =
            AtomicIntegerFieldUpdater.newUpdater(CancellableContinuationImpl.class, "decision");

    public final int resumeMode;
    public final Continuation<T> delegate;
    public volatile Object state;
    public volatile int decision;

    public CancellableContinuationImpl(int resumeMode, Continuation<T> delegate) {
        this.resumeMode = resumeMode;
        this.delegate = delegate;
    }

    public void initCancellability() {
        throw new UnsupportedOperationException();
    }

    public Object getResult() {
        throw new UnsupportedOperationException();
    }

    public void detachChild() {
        throw new UnsupportedOperationException();
    }
}
