/*
 * Forwards each of the four ActionMode.Callback calls to delegate and returns its answer
 * unchanged, so the wrapped callback behaves exactly like delegate while the text view travels
 * with it.
 */
package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/** An action mode callback wrapped for a text view on API 26 and 27; it hands every call to delegate. */
public final class ActionModeCallbackWrapper implements ActionMode.Callback {
    public final ActionMode.Callback delegate;
    public final TextView textView;

    public ActionModeCallbackWrapper(ActionMode.Callback delegate, TextView textView) {
        this.delegate = delegate;
        this.textView = textView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // A false result here makes Android abort starting the action mode.
        return delegate.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning true tells Android the menu was changed and must be refreshed.
        return delegate.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return delegate.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        delegate.onDestroyActionMode(mode);
    }
}
