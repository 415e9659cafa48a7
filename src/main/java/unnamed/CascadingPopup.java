package unnamed;

import android.view.ViewTreeObserver;

/** A menu popup that cascades sub-menus; keeps the anchor's tree observer and its layout listener. */
public abstract class CascadingPopup extends MenuPopupBase {
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
}
