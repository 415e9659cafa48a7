/*
 * Exposes the OfflineMapCache singleton to JavaScript. status, route and setRoute read or write
 * the index on the calling thread while holding the store's monitor, so they don't interleave with
 * each other. save and repair are queued on one worker thread, so they run one at a time in
 * submission order and resolve later from that thread, emitting progress events tagged with their
 * key while they run.
 */
package place.hike.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;
import unnamed.OfflineMapCache;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.PromiseMethod;
import unnamed.RequestPermissions;

// Offline-map bridge: list / status / route / setRoute / remove / save / repair.
// Saves and repairs run on a single worker thread, off the plugin thread, and
// report progress through "progress" events.
@RequestPermissions(name = "OfflineMaps")
public class OfflineMapsPlugin extends Plugin {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void handleOnDestroy() {
        // Queued saves and repairs still finish; then the worker thread ends.
        worker.shutdown();
    }

    private static List<String> strings(JSONArray arr) {
        List<String> out = new ArrayList<>();
        // A null array yields an empty list, so status with no keys goes straight to the
        // fingerprint search.
        for (int i = 0; arr != null && i < arr.length(); i++) out.add(arr.optString(i));
        return out;
    }

    private OfflineMapCache store() {
        return OfflineMapCache.getInstance(getContext());
    }

    @PromiseMethod
    public void list(PluginCall call) {
        try {
            JsonObjectWrapper r = new JsonObjectWrapper();
            r.putValue("items", store().listEntries());
            call.resolveWith(r);
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    @PromiseMethod
    public void status(PluginCall call) {
        JsonArrayWrapper keysArr = call.getArray("keys", null);
        JsonObjectWrapper r = new JsonObjectWrapper();
        OfflineMapCache store = store();
        List<String> keys = strings(keysArr);
        String fp = call.getString("fp", "");
        String saved = null;
        synchronized (store) {
            // The first requested key present in the index wins, in the caller's order; e.g. keys
            // [a, b] with only b saved returns b.
            for (String k : keys) {
                if (store.loadIndex().has(k)) {
                    saved = k;
                    break;
                }
            }
            // Fallback: the first index entry whose fp field equals the given fp; an empty fp
            // skips this and leaves saved null.
            if (saved == null && fp != null && !fp.isEmpty()) {
                Iterator<String> it = store.loadIndex().keys();
                while (it.hasNext()) {
                    String k = it.next();
                    if (fp.equals(store.loadIndex().optJSONObject(k).optString("fp"))) {
                        saved = k;
                        break;
                    }
                }
            }
        }
        // Null is sent as JSONObject.NULL so the result carries an explicit null instead of
        // lacking the key.
        r.putValue("saved", saved == null ? JSONObject.NULL : saved);
        call.resolveWith(r);
    }

    @PromiseMethod
    public void route(PluginCall call) {
        JsonObjectWrapper r = new JsonObjectWrapper();
        OfflineMapCache store = store();
        String key = call.getString("key", "");
        JSONObject route = null;
        synchronized (store) {
            JSONObject entry = store.loadIndex().optJSONObject(key);
            // A missing key, or an entry without a route, gives a null route.
            if (entry != null) route = entry.optJSONObject("route");
        }
        r.putValue("route", route == null ? JSONObject.NULL : route);
        call.resolveWith(r);
    }

    @PromiseMethod
    public void setRoute(PluginCall call) {
        try {
            JsonObjectWrapper r = new JsonObjectWrapper();
            OfflineMapCache store = store();
            String key = call.getString("key", "");
            JsonObjectWrapper route = call.getObject("route", null);
            boolean ok = false;
            synchronized (store) {
                JSONObject entry = store.loadIndex().optJSONObject(key);
                if (entry != null && route != null) {
                    // The route is set on the index entry in place and written out under the same
                    // lock; ok stays false when the key or the route is missing.
                    entry.put("route", route);

                    store.writeIndex();
                    ok = true;
                }
            }
            r.putBoolean("ok", ok);
            call.resolveWith(r);
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    @PromiseMethod
    public void remove(PluginCall call) {
        try {
            store().remove(call.getString("key", ""));
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    @PromiseMethod
    public void save(PluginCall call) {
        String key = call.getString("key", "");
        JsonArrayWrapper files = call.getArray("files", null);
        // Checked before queuing, so bad input rejects at once instead of waiting behind queued
        // work.
        if (key.isEmpty() || files == null) {
            call.reject("key and files are required", null, null);
            return;
        }
        worker.execute(() -> runSave(key, call, files));
    }

    private void runSave(final String key, final PluginCall call, final JsonArrayWrapper files) {
        try {
            JSONObject record = store().save(
                key,
                call.getString("title", ""),
                call.getString("fp", ""),
                call.getString("shell", ""),
                call.getObject("route", null),
                strings(files),
                (done, total) -> progress(key, done, total)
            );
            // The stored record is returned; any exception from the store rejects the call with
            // its message.
            call.resolveWith(JsonObjectWrapper.of(record));
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    @PromiseMethod
    public void repair(PluginCall call) {
        String key = call.getString("key", "");
        // There is no key check here; an empty key goes to verify as it is.
        worker.execute(() -> runRepair(call, key));
    }

    private void runRepair(final PluginCall call, final String key) {
        try {
            JSONObject record = store().verify(key, (done, total) -> progress(key, done, total));
            call.resolveWith(JsonObjectWrapper.of(record));
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    private void progress(String key, int done, int total) {
        JsonObjectWrapper d = new JsonObjectWrapper();
        d.putString("key", key);
        // Each event carries its key, so listeners can tell which queued save or repair it belongs
        // to; done and total come straight from the store's callback.
        d.putInt(done, "done");
        d.putInt(total, "total");
        notifyListeners("progress", d);
    }
}
