package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/** The bridge builder's state: the activity, plugin classes and instances, and the saved state. */
public final class CellSource {
    public Object activity;
    public ArrayList pluginClasses = new ArrayList();
    public ArrayList pluginInstances = new ArrayList();
    public ArrayList webViewPlugins = new ArrayList();
    public Object savedState;
    // Region role (AppUtils.buildArchive): the tile-cell index of one source file, read once.
    // owner: the OfflineRegions; baseDir: the index folder's URL, ending in "/"; indexJson: its
    // index.json or null; cellSet: the listed cells (a HashSet of names).
    public Object owner;
    public Object baseDir;
    public Object appKey;
    public Object indexJson;
    public Object cellSet;

    public CellSource(Activity activity) {
        this.activity = activity;
    }

    // TaggedHolder.createComponent's role: the five providers it combines, and its kind.
    public Object[] providers;
    public int kind;

    public CellSource(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.providers = new Object[]{first, second, third, fourth, fifth};
        this.kind = kind;
    }
}
