package unnamed;

import android.view.KeyEvent;
import android.view.View;

import java.util.WeakHashMap;

/** Key event helpers for the pre-API 28 dispatch in AppUtils. */
public abstract class KeyEventHelper {
    public static WeakHashMap viewMap;

    /** Whether a listener on view or its children consumed keyEvent. */
    public static boolean consumesKey(View view, KeyEvent keyEvent) {
        throw new UnsupportedOperationException();
    }
}
