package unnamed;

import java.util.Comparator;

import org.json.JSONObject;

/** Orders the saved-map list (kind 4, the only one used): newest savedAt first. */
public final class SavedAtComparator implements Comparator<JSONObject> {
    public final int kind;

    public SavedAtComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(JSONObject a, JSONObject b) {
        // ISO UTC timestamps sort by time as plain strings.
        return b.optString("savedAt").compareTo(a.optString("savedAt"));
    }
}
