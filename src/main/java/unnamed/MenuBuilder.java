package unnamed;

import android.view.MenuItem;

/** A menu whose items a presenter performs. */
public interface MenuBuilder {
    void performItemAction(MenuItem item, MenuPresenter presenter, int flags);
}
