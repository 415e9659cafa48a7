package unnamed;

import android.view.MenuItem;

/** Told when a menu item is selected; true if it handled it. */
public interface MenuItemListener {
    boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);
}
