package unnamed;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/** Kept in a view's tag: which view takes an unhandled key, and the last event seen. */
public final class UnhandledKeyManager {
    public static ArrayList trackedViews;
    public WeakHashMap viewsWithListeners;
    public SparseArray keyToViews;
    public WeakReference lastEvent;
}
