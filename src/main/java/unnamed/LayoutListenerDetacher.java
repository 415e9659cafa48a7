/*
 * Clears a popup's global layout listener when its anchor view leaves the window, then unregisters
 * itself. Kind 0 treats the popup as a CascadingPopup and any other kind as a StandardPopup. Both
 * branches do the same steps on the matching popup type.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class LayoutListenerDetacher implements View.OnAttachStateChangeListener {
    public final int kind;
    public final MenuPopupBase popup;

    public LayoutListenerDetacher(MenuPopupBase menuPopupBase, int kind) {
        this.kind = kind;
        this.popup = menuPopupBase;
    }

    private final void onAttached(View view) {
    }

    private final void onDetached(View view) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 0:
                MenuPopupBase menuPopupBase = this.popup;
                CascadingPopup cascadingPopup = (CascadingPopup) menuPopupBase;
                ViewTreeObserver viewTreeObserver = cascadingPopup.treeObserver;
                if (viewTreeObserver != null) {
                    // A dead ViewTreeObserver throws when used, so the view's current observer
                    // replaces it before the listener is removed.
                    if (!viewTreeObserver.isAlive()) {
                        cascadingPopup.treeObserver = view.getViewTreeObserver();
                    }
                    cascadingPopup.treeObserver.removeGlobalOnLayoutListener(cascadingPopup.layoutListener);
                }
                // Removing itself means this cleanup runs once per registration. Another detach
                // needs the listener added again.
                view.removeOnAttachStateChangeListener(this);
                return;
            default:
                MenuPopupBase menuPopupBase2 = this.popup;
                StandardPopup standardPopup = (StandardPopup) menuPopupBase2;
                ViewTreeObserver viewTreeObserver2 = standardPopup.treeObserver;
                if (viewTreeObserver2 != null) {
                    if (!viewTreeObserver2.isAlive()) {
                        standardPopup.treeObserver = view.getViewTreeObserver();
                    }
                    standardPopup.treeObserver.removeGlobalOnLayoutListener(standardPopup.layoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
        }
    }
}
