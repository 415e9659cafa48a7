package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * A queue of strings kept in shared preferences under key, joined by separator (a library
 * fragment the app never reaches: not implemented).
 */
public abstract class PreferencesQueue {
    public ArrayDeque<String> queue;
    public SharedPreferences preferences;
    public String key;
    public String separator;

    public static PreferencesQueue create(SharedPreferences preferences, Executor executor) {
        throw new UnsupportedOperationException();
    }
}
