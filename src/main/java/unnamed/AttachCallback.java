package unnamed;

import android.view.View;

/** Host side of an attached component: finds views and tells whether a decor view exists. */
public interface AttachCallback {
    View findViewById(int id);

    boolean hasDecorView();
}
