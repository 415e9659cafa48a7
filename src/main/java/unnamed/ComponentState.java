/*
 * Mutable record for one component: a remote session, a bound flag, a queue of pending items and a
 * retry counter, with the component name fixed.
 */
package unnamed;

import android.content.ComponentName;

import java.util.ArrayDeque;

public final class ComponentState {
    public RemoteSession session;
    public boolean bound = false;
    public final ArrayDeque pending = new ArrayDeque();
    public int retryCount = 0;
    public final ComponentName componentName;

    public ComponentState(ComponentName componentName) {
        this.componentName = componentName;
    }
}
