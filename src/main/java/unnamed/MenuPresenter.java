package unnamed;

import android.content.Context;

/** Presents a MenuBuilder and hears of its sub-menus. */
public interface MenuPresenter {
    void initMenu(Context context, MenuBuilder menu);

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    boolean onSubMenuClosed(SubMenuBuilder subMenu);
}
