package unnamed;

import android.view.ViewTreeObserver;

/** A single-level menu popup; keeps the anchor's tree observer and its layout listener. */
public abstract class StandardPopup extends MenuPopupBase {
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
}
