/*
 * Runs one of several unrelated background tasks, picked by kind, on four untyped fields that each
 * task casts to its own types. Kind 0 invokes a plugin method and keeps or rejects the call. Kind
 * 1 looks up a transport backend and schedules a store task on the manager's executor. Kind 3 runs
 * an offline region download, reports its outcome and starts the next queued job. Every other kind
 * writes a session's user id, keys and rollout state to files.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    public final Object owner;
    public final Object data;
    public final Object name;
    public final Object extra;

    /**
     * The field a value lands in depends on the constructor, so callers must match the argument
     * order that the chosen kind's case in run() expects.
     */
    public DispatchRunnable(final Object owner, final Object data, final Object name, final Object extra, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.name = name;
        this.extra = extra;
    }

    /**
     * Takes name before data, unlike the first constructor, but fills the same fields.
     */
    public DispatchRunnable(final Object owner, final String name, final Object data, final Object extra, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.name = name;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Always builds a kind 3 task, the offline region download.
     */
    public DispatchRunnable(final OfflineRegionManager owner, final DownloadJob data, final CancelCheck extra, final String name) {
        this.kind = 3;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (this.kind){
            case 0:
                PluginHost host = (PluginHost)this.owner;
                PluginHandle plugin = (PluginHandle)this.data;
                String methodName = (String)this.name;
                PluginCall call = (PluginCall)this.extra;
                try {
                    // The call is saved only if invoke returns normally, so a failed call that
                    // asked to stay alive is rejected and never kept in savedCalls.
                    plugin.invoke(call, methodName);
                    if (call.keepAlive) {
                        // Keyed by callbackId, so a later call with the same id replaces the
                        // earlier one.
                        host.savedCalls.put(call.callbackId, call);
                    }
                } catch (PluginException e) {
                    BridgeLog.log("Unable to execute plugin method", e);
                    call.reject(e.getMessage(), null, e);
                } catch (PluginInvocationException e) {
                    BridgeLog.log("Unable to execute plugin method", e);
                    call.reject(e.getMessage(), null, e);
                } catch (Exception e) {
                    BridgeLog.log("Serious error executing plugin", e);
                    ErrorReporter.report(e);
                    call.reject(e.getMessage(), null, e);
                }
                break;
            case 1:
                TransportManager manager = (TransportManager)this.owner;
                TransportTarget target = (TransportTarget)this.data;
                String targetName = target.name;
                ResultCallback resultCallback = (ResultCallback)this.name;
                TransportRequest request = (TransportRequest)this.extra;
                Logger logger = TransportManager.LOGGER;
                try {
                    TransportBackend backend = manager.backends.find(targetName);
                    // An unknown name is reported to the callback as an IllegalArgumentException
                    // rather than thrown, so the caller always gets exactly one result.
                    if (backend == null) {
                        String msg = "Transport backend '" + targetName + "' is not registered";
                        logger.warning(msg);
                        resultCallback.onResult(new IllegalArgumentException(msg));
                        break;
                    } else {
                        TransportRequest req = ((BackendAdapter)backend).createRequest(request);
                        // The store task only runs later on the executor, so the null result below
                        // reports that scheduling succeeded, not that the event was stored.
                        manager.executor.execute(new SqliteStoreCallback(manager, target, req, 2));
                        resultCallback.onResult(null);
                        break;
                    }
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    resultCallback.onResult(e);
                }
                break;
            case 3:
                OfflineRegionManager regionManager = (OfflineRegionManager)this.owner;
                DownloadJob job = (DownloadJob)this.data;
                CancelCheck check = (CancelCheck)this.extra;
                String regionId = (String)this.name;
                // A one-element array lets this long be updated through the reference handed to
                // the progress dispatcher.
                final long[] copied = new long[]{0L};
                try {
                    regionManager.store.download(job.source, job.origin, new CallbackDispatcher(4, regionManager, copied), check);
                    // On success, total is passed as both the done and the total count, so the
                    // final report reads as complete; cancel and failure report the last done
                    // count instead.
                    regionManager.notifyProgress(regionId, regionManager.progress.optLong("total"), regionManager.progress.optLong("total"), "", "done", null);
                } catch (CancelledException cancelled) {
                    regionManager.notifyProgress(regionId, regionManager.progress.optLong("done"), regionManager.progress.optLong("total"), "", "cancelled", null);
                } catch (Exception e) {
                    regionManager.notifyProgress(regionId, regionManager.progress.optLong("done"), regionManager.progress.optLong("total"), "", "failed", String.valueOf(e.getMessage()));
                } finally {
                    // This runs after every outcome. Locking the manager keeps the pending map,
                    // current region and queue consistent while the next queued job is started, so
                    // downloads run one after another.
                    synchronized(regionManager) {
                        regionManager.pendingTasks.remove(regionId);
                        regionManager.currentRegion = null;
                        DownloadJob next = regionManager.queue.poll();
                        if (next != null) {
                            regionManager.startTask(next);
                        }
                    }
                }
                break;
            // Every kind other than 0, 1 and 3 lands here as a session state write.
            default:
                SessionData sessionData = (SessionData)this.owner;
                String sessionId = (String)this.name;
                Map keysToPersist = (Map)this.data;
                List rolloutsState = (List)this.extra;
                SessionFileStore store = (SessionFileStore)sessionData.store;
                AtomicMarkableReference userIdRef = (AtomicMarkableReference)sessionData.userIdRef;
                // The user-data file is written only when a user id is set; with no id, any
                // earlier file is left as it is.
                if ((String)userIdRef.getReference() != null) {
                    String userId = (String)userIdRef.getReference();
                    File userDataFile = store.fileStore.sessionFile(sessionId, "user-data");
                    BufferedWriter userWriter = null;

                    try {
                        JSONObject payload = new SafeJsonObject();
                        payload.put("userId", userId);
                        String json = payload.toString();
                        // The file is opened after the JSON is built, so a serialization error
                        // leaves the old file untouched; the writer is closed in finally whether
                        // or not the write worked.
                        userWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(userDataFile), SessionFileStore.CHARSET));
                        userWriter.write(json);
                        userWriter.flush();
                    } catch (Exception e) {
                        Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e);
                    } finally {
                        CrashlyticsFileUtils.closeQuietly(userWriter, "Failed to close user metadata file.");
                    }
                }

                // Keys are written only when there is at least one to write.
                if (!keysToPersist.isEmpty()) {
                    store.writeKeys(sessionId, keysToPersist, false);
                }

                if (!rolloutsState.isEmpty()) {
                    File rolloutsFile = store.fileStore.sessionFile(sessionId, "rollouts-state");
                    if (rolloutsState.isEmpty()) {
                        SessionFileStore.warnEmpty(rolloutsFile, "Rollout state is empty for session: " + sessionId);
                    } else {
                        BufferedWriter writer = null;

                        try {
                            String serializedRollouts = SessionFileStore.serializeRollouts(rolloutsState);
                            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rolloutsFile), SessionFileStore.CHARSET));
                            writer.write(serializedRollouts);
                            writer.flush();
                        } catch (Exception e) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e);
                            SessionFileStore.deleteFile(rolloutsFile);
                        } finally {
                            CrashlyticsFileUtils.closeQuietly(writer, "Failed to close rollouts state file.");
                        }
                    }
                }
        }

    }
}
