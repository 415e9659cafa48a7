package unnamed;

import android.view.KeyEvent;
import android.view.View;

/** Key event helpers for the pre-API 28 dispatch in AppUtils. */
public abstract class KeyEventHelper {
    /** Whether a listener on view or its children consumed keyEvent. */
    public static boolean consumesKey(View view, KeyEvent keyEvent) {
        throw new UnsupportedOperationException();
    }
}
