package unnamed;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** Kept in a view's tag: which view takes an unhandled key, and the last event seen. */
public final class UnhandledKeyManager {
    public WeakHashMap viewsWithListeners;
    public SparseArray keyToViews;
    public WeakReference lastEvent;
}
