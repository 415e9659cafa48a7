/*
 * Base for popups that show a menu in a list, leaving placement and content setters to subclasses.
 * measureContentWidth sizes the popup to its widest row, capped at a given maximum. A click on a
 * row is forwarded to the menu behind the list adapter, and submenu callbacks return false.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class MenuPopupBase implements MenuPresenter, MenuView, AdapterView.OnItemClickListener {
    public Rect popupBounds;

    public abstract void setHorizontalOffset(int i);

    public abstract void setVerticalOffset(int i);

    /**
     * Measures every row with unspecified width and height and returns the widest, stopping early
     * at maxAllowedWidth. With widths 100, 250, 180 and a cap of 300 it returns 250; if the second
     * row were 320, it would return 300 at once. An empty adapter returns 0.
     */
    public static int measureContentWidth(ListAdapter adapter, Context context, int maxAllowedWidth) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = adapter.getCount();
        int maxWidth = 0;
        int position = 0;
        View itemView = null;
        FrameLayout parent = null;
        int currentViewType = 0;
        while(position < count) {
            int viewType = adapter.getItemViewType(position);
            // Views are reused only between rows of the same view type, since the adapter may not
            // accept a view of another type to convert.
            if(viewType != currentViewType) {
                currentViewType = viewType;
                itemView = null;
            }

            // A single parent is created on the first row and shared by every measurement.
            if(parent == null) {
                parent = new FrameLayout(context);
            }

            itemView = adapter.getView(position, itemView, parent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int width = itemView.getMeasuredWidth();
            if(width >= maxAllowedWidth) {
                return maxAllowedWidth;
            }

            if(width <= maxWidth) {
                width = maxWidth;
            }

            ++position;
            maxWidth = width;
        }

        return maxWidth;
    }

    @Override
    public final void onItemClick(AdapterView parentView, View view, int position, long id) {
        ListMenuAdapter menuAdapter;
        ListAdapter adapter = (ListAdapter)parentView.getAdapter();
        if(adapter instanceof HeaderViewListAdapter) {
            // A header-wrapping adapter hides the menu adapter, so it is unwrapped to reach the
            // menu.
            menuAdapter = (ListMenuAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
        } else {
            menuAdapter = (ListMenuAdapter)adapter;
        }

        MenuBuilder menu = menuAdapter.menu;
        // The item comes from the outer adapter, whose positions are the ones the list reports,
        // header rows included.
        MenuItem item = (MenuItem)adapter.getItem(position);
        // Overflow presenters pass flag 4 to performItemAction; all other subclasses pass 0.
        int flags = this instanceof OverflowMenuPresenter ? 4 : 0;
        menu.performItemAction(item, this, flags);
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    public abstract void setForceShowIcon(boolean forceShow);

    public abstract void setGravity(int gravity);

    public abstract void setShowTitle(boolean showTitle);

    @Override
    public final void initMenu(Context context, MenuBuilder menu) {
    }

    public abstract void setMenu(MenuBuilder menu);

    @Override
    public final boolean onSubMenuClosed(SubMenuBuilder subMenu) {
        return false;
    }

    public abstract void setAnchorView(View anchor);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);
}
