package unnamed;

import android.view.KeyEvent;

/** The view or window part that dispatches a key event. */
public interface KeyDispatcher {

    boolean dispatchKeyEvent(KeyEvent keyEvent);
}
