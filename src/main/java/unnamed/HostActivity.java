package unnamed;

import android.app.Activity;

/** The activity behind a ComponentHostAdapter: its scope holder and model store. */
public abstract class HostActivity extends Activity {
    public TaggedHolder scopeHolder;

    public abstract ModelStore getViewModelStore();
}
