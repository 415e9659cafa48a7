package unnamed;

import android.view.View;

/** A wrapper role bound to a view. */
public final class ViewWrapper {
    public final int kind;
    public final Object target;
    public View view;

    public ViewWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
