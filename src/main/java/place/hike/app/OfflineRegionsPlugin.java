/*
 * Exposes offline map regions to the JavaScript side as promise methods: downloading, cancelling,
 * status, listing, removing, update checks, search and download planning. Download, cancel, status
 * and list act directly on the shared OfflineRegionManager singleton. Remove and update checks
 * share one single-thread worker, planning has its own and search has a third, so calls of each
 * kind run one at a time in the order received. The progress listener is registered in load and
 * removed in handleOnDestroy, which also stops the three executors. Plans are cancelled through a
 * volatile flag that cancelPlan sets and then replaces.
 */
package place.hike.app;

import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CancellationCheck;
import unnamed.JsonObjectWrapper;
import unnamed.KeyPredicate;
import unnamed.RejectLog;
import unnamed.MapSourceSpec;
import unnamed.OfflineMapCache;
import unnamed.OfflineRegionManager;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.ProgressListener;
import unnamed.PromiseMethod;
import unnamed.RequestPermissions;

@RequestPermissions(name = "OfflineRegions")
public class OfflineRegionsPlugin extends Plugin {
    /**
     * Remove and checkUpdates share this queue, so a removal and an update check never overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ExecutorService planner = Executors.newSingleThreadExecutor();
    private final ExecutorService searcher = Executors.newSingleThreadExecutor();
    /** Cancellation flag shared by every plan started until the next {@link #cancelPlan}. */
    private volatile CancellationCheck planCancel = new CancellationCheck();

    // Forwards the manager's progress objects to JS as "progress" events.
    private final ProgressListener listener = this::emitProgress;

    /**
     * A JSONException during conversion resolves to an empty object instead of failing the call;
     * any other exception is rethrown to the caller.
     */
    private static JsonObjectWrapper toJsonResult(JSONObject json) {
        try {
            return JsonObjectWrapper.fromJson(json);
        } catch (Exception e) {
            // fromJson may throw JSONException without declaring it
            if (e instanceof JSONException) {
                return new JsonObjectWrapper();
            }
            throw e;
        }
    }

    private OfflineRegionManager regions() {
        return OfflineRegionManager.getInstance(getContext());
    }

    /**
     * Reports and returns null when the call has no "region" object.
     */
    private MapSourceSpec spec(PluginCall call) throws JSONException {
        JsonObjectWrapper s = call.getObject("region", null);
        if (s != null) {
            return new MapSourceSpec(s);
        }
        RejectLog.report("region is required");
        return null;
    }

    /** Accepts only a bare https origin on one of our hosts. */
    private String origin(PluginCall call) {
        String o = call.getString("origin", "");
        Uri u = Uri.parse(o != null ? o : "");
        if (!"https".equals(u.getScheme()) || !OfflineMapCache.isPlaceHost(u.getHost())
                || (u.getPath() != null && !u.getPath().isEmpty()) || u.getPort() != -1) {
            RejectLog.report("Not our site: " + o);
            return null;
        }
        return o;
    }

    @PromiseMethod
    public void download(PluginCall call) {
        try {
            MapSourceSpec spec = spec(call);
            JsonObjectWrapper s = call.getObject("region", null);
            String id = s.getString("id", null);
            String title = s.getString("title", "");
            // The origin may be null here when origin() rejected it; it is passed through to
            // enqueue unchanged.
            String state = regions().enqueue(spec, id, title, origin(call));
            JsonObjectWrapper result = new JsonObjectWrapper();
            result.putBoolean("started", true);
            // Started is always true once enqueue returns; queued is true only when the manager
            // reports the "queued" state.
            result.putBoolean("queued", "queued".equals(state));
            call.resolve(result);
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    @PromiseMethod
    public void cancel(PluginCall call) {
        OfflineRegionManager r = regions();
        String id = call.getString("id", "");
        // Locking the manager keeps pendingTasks, queue and progress consistent while we read and
        // change them.
        synchronized (r) {
            // An id with a pending task only has its flag set; the shared NONE sentinel is never
            // flagged. Only ids without a pending task are looked for in the queue.
            CancellationCheck c = (CancellationCheck) r.pendingTasks.get(id);
            if (c != null) {
                if (c != CancellationCheck.NONE) {
                    c.cancelled = true;
                }
            } else if (r.queue.removeIf(new KeyPredicate(1, id)) && "running".equals(r.progress.optString("state"))) {
                // Dropped from the queue while another download runs: republish the running progress.
                r.notifyProgress(r.progress.optString("id"), r.progress.optLong("done"),
                        r.progress.optLong("total"), r.progress.optString("part"), "running", null);
            }
        }
        call.resolveEmpty();
    }

    @PromiseMethod
    public void status(PluginCall call) {
        OfflineRegionManager r = regions();
        JSONObject json;
        // The copy is built while the lock is held, so the progress and queue it contains match
        // each other.
        synchronized (r) { json = r.withQueue(r.progress); }
        call.resolve(toJsonResult(json));
    }

    @PromiseMethod
    public void list(PluginCall call) {
        try {
            JsonObjectWrapper result = new JsonObjectWrapper();
            result.putValue("regions", regions().store.installedRegions());
            call.resolve(result);
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    @PromiseMethod
    public void remove(PluginCall call) {
        worker.execute(() -> doRemove(call));
    }

    @PromiseMethod
    public void checkUpdates(PluginCall call) {
        worker.execute(() -> doCheckUpdates(call));
    }

    @PromiseMethod
    public void search(PluginCall call) {
        // Arguments are read on the calling thread before the work moves to the search executor; a
        // missing lat or lon becomes NaN.
        String q = call.getString("q", "");
        var latBoxed = call.getDouble("lat");
        var lonBoxed = call.getDouble("lon");
        int limit = call.getInt("limit", 15);
        searcher.execute(() -> {
            try {
                JsonObjectWrapper result = new JsonObjectWrapper();
                result.putValue("results", regions().store.search(q, latBoxed == null ? Double.NaN : latBoxed,
                        lonBoxed == null ? Double.NaN : lonBoxed, limit));
                call.resolve(result);
            } catch (Exception e) {
                call.reject(e.getMessage(), null, null);
            }
        });
    }

    /** Plan a region's download off the UI thread; {@link #cancelPlan} cancels it. */
    @PromiseMethod
    public void plan(PluginCall call) {
        // The flag is captured now, so a cancelPlan made after this call but before the task runs
        // still cancels this plan, while plans started after that cancelPlan get the new flag.
        CancellationCheck c = planCancel;
        planner.execute(() -> doPlan(c, call));
    }

    /** Cancel the current plans and start a fresh cancellation flag for later ones. */
    @PromiseMethod
    public void cancelPlan(PluginCall call) {
        CancellationCheck c = planCancel;
        // The new flag is installed before the old one is set, so a plan started during this call
        // never picks up the flag being cancelled.
        planCancel = new CancellationCheck();
        if (c != CancellationCheck.NONE) {
            c.cancelled = true;
        }
        call.resolveEmpty();
    }

    @Override
    public void load() {
        OfflineRegionManager r = regions();
        r.listeners.add(listener);
    }

    @Override
    public void handleOnDestroy() {
        OfflineRegionManager r = regions();
        r.listeners.remove(listener);
        worker.shutdownNow();
        planner.shutdownNow();
        searcher.shutdownNow();
    }

    private void emitProgress(JSONObject p) {
        notifyListeners("progress", toJsonResult(p));
    }

    private void doPlan(CancellationCheck c, PluginCall call) {
        try {
            // A plan cancelled while it waited in the planner queue is rejected here without
            // starting; the flag is also handed to store.plan.
            c.throwIfCancelled();
            call.resolve(JsonObjectWrapper.fromJson(regions().store.plan(spec(call), origin(call), c)));
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    private void doRemove(PluginCall call) {
        try {
            regions().store.remove(call.getString("id", ""));
            call.resolveEmpty();
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

    private void doCheckUpdates(PluginCall call) {
        try {
            call.resolve(toJsonResult(regions().store.checkUpdates(origin(call),
                    Boolean.TRUE.equals(call.getBoolean("force", Boolean.FALSE)))));
        } catch (Exception e) {
            call.reject(e.getMessage(), null, null);
        }
    }

}
