/*
 * Adapts one host activity to the view lookup, decor check, scope and view model store callbacks
 * by forwarding each one to that activity.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.Window;

/**
 * Host callbacks backed by an activity.
 */
public final class ComponentHostAdapter extends ResultFactory
        implements ModelStoreOwner, ScopeProvider, AttachCallback {
    public final HostActivity activity;
    public final HostActivity context;
    public final HostActivity host;
    public final Handler handler;
    public final HostManager manager;

    public ComponentHostAdapter(HostActivity activity) {
        this.activity = activity;
        // The no-argument Handler binds to the constructing thread's Looper, so the adapter must
        // be built on a thread that has one.
        Handler handler = new Handler();
        context = activity;
        host = activity;
        this.handler = handler;
        manager = new HostManager();
    }

    @Override
    public final View findViewById(int id) {
        return activity.findViewById(id);
    }

    @Override
    public final boolean hasDecorView() {
        Window window = activity.getWindow();
        // peekDecorView returns the decor view only if it already exists, so this check never
        // forces one to be created.
        return window != null && window.peekDecorView() != null;
    }

    @Override
    public final HostScope getScope() {
        return (HostScope) activity.scopeHolder.value;
    }

    @Override
    public final void ensureViewModelStore() {}

    @Override
    public final ModelStore getViewModelStore() {
        return activity.getViewModelStore();
    }
}
