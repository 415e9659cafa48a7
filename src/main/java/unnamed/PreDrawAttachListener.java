/*
 * Runs an action once, just before a view's next draw. attach registers one listener object both
 * as a pre-draw listener on the view's current ViewTreeObserver and as an attach-state listener.
 * Re-attaching can give the view a new observer, so the stored observer is refreshed on attach.
 * Removal uses the stored observer while it is alive and otherwise the view's current one. A
 * pre-draw unregisters both roles and then runs the action, while a detach unregisters both roles
 * without running it.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/** A one-shot pre-draw listener that survives view re-attachment. */
public final class PreDrawAttachListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final View view;
    public ViewTreeObserver observer;
    public final Runnable action;

    public PreDrawAttachListener(View view, Runnable action) {
        this.view = view;
        this.observer = view.getViewTreeObserver();
        this.action = action;
    }

    /** Runs {@code action} on the next pre-draw of {@code view}. */
    public static void attach(View view, Runnable action) {
        if (view == null) {
            // A null view is reported through ErrorReporter, and nothing is registered.
            ErrorReporter.nullArgument("view == null");
            return;
        }

        PreDrawAttachListener listener = new PreDrawAttachListener(view, action);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
        view.addOnAttachStateChangeListener(listener);
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver observer = this.observer;
        View view = this.view;
        final boolean observerIsAlive = observer.isAlive();
        // Removing a listener from a dead observer throws IllegalStateException, so the view's
        // current observer is used instead.
        if (observerIsAlive) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver()
                    .removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
        // The action runs after both listeners are removed, so it fires at most once even if it
        // triggers another draw.
        action.run();
        // Returning true lets the current draw go ahead.
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        observer = view.getViewTreeObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        ViewTreeObserver observer = this.observer;
        final boolean observerIsAlive = observer.isAlive();
        View view1 = this.view;
        if (observerIsAlive) {
            observer.removeOnPreDrawListener(this);
        } else {
            view1.getViewTreeObserver()
                    .removeOnPreDrawListener(this);
        }
        // Once the view has been detached, the action never runs.
        view1.removeOnAttachStateChangeListener(this);
    }
}
