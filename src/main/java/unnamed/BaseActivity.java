package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The host activity's base: a saved-state registry ready at construction and the context listeners. */
public class BaseActivity extends Activity {
    public final SavedStateController savedStateController = new SavedStateController();
    public final List<ContextListener> contextListeners = new ArrayList<>();

    public final void addContextListener(ContextListener listener) {
        contextListeners.add(listener);
    }
}
