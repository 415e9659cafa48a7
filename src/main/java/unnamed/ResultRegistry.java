package unnamed;

import android.content.Intent;

import java.util.List;
import java.util.Map;

/** Routes activity results to the callbacks registered under a key, by request code. */
public abstract class ResultRegistry {
    public Map requestCodeToKey;
    public Map keyToCallback;
    // Results that arrived while no callback was registered.
    public Map storedResults;
    public Map pendingResults;
    public List launchedKeys;

    public abstract boolean dispatchResult(int requestCode, int resultCode, Intent data);
}
