/*
 * A Runnable whose work depends on kind, with target cast to the type that kind expects. Its jobs
 * include saving a preference queue, flushing changed keys, loading an emoji font, reporting
 * foreground state over Binder, showing the keyboard and finishing slow service work. A kind
 * without its own case, 6 included, takes the default branch and needs a MetadataRepo target.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.MappedByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public final class MultiTask implements Runnable {
    public final int kind;
    public final Object target;

    public MultiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The source argument is not stored; only the callback is kept.
     */
    public MultiTask(ResultCallback callback, CallbackSource source) {
        this.kind = 2;
        this.target = callback;
    }

    // Stores the queued entries in the preferences as one separator-joined string.
    private final void saveQueue() {
        PreferencesQueue queue = (PreferencesQueue) this.target;
        synchronized (queue.queue) {
            SharedPreferences.Editor editor = queue.preferences.edit();
            String key = queue.key;
            StringBuilder builder = new StringBuilder();
            // Each entry is followed by the separator, so the saved string ends with one. An empty
            // queue saves an empty string.
            for (String entry : queue.queue) {
                builder.append(entry);
                builder.append(queue.separator);
            }
            // commit writes before returning, and holding the queue lock keeps the saved list
            // consistent with the queue.
            editor.putString(key, builder.toString()).commit();
        }
    }

    // Takes a snapshot of changed keys and writes it out if anything changed.
    private final void flushKeys() {
        PendingKeys pending = (PendingKeys) this.target;
        AtomicReference serializer = pending.queuedSerializer;
        Map map = null;
        // Cleared first so a change made during this flush can schedule another one.
        serializer.set(null);
        synchronized (pending) {
            if (pending.map.isMarked()) {
                KeyStore store = (KeyStore) pending.map.getReference();
                synchronized (store) {
                    map = Collections.unmodifiableMap(new HashMap<>(store.keys));
                }
                AtomicMarkableReference reference = pending.map;
                // Clearing the mark means another flush without new changes writes nothing.
                reference.set((KeyStore) reference.getReference(), false);
            }
        }
        // The write happens outside the pending lock, with a copied map that can't change under
        // it.
        if (map != null) {
            UserMetadata metadata = pending.metadata;
            ((MetadataStore) metadata.store).writeKeys((String) metadata.sessionId, map, pending.isInternal);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                RunOnceHolder holder = (RunOnceHolder) this.target;
                Runnable runnable = holder.pending;
                if (runnable != null) {
                    runnable.run();
                    // Cleared only after run returns, so the runnable runs once; if it throws, it
                    // stays set.
                    holder.pending = null;
                }
                return;
            }
            case 1:
                CallbackOwner.dispatch((CallbackOwner) this.target);
                return;
            case 2:
                ((ResultCallback) this.target).deliver(null);
                return;
            case 3: {
                EmojiFontConfigLoader loader = (EmojiFontConfigLoader) this.target;
                synchronized (loader.lock) {
                    // A null callback means the loader was already cleaned up, so no font is
                    // fetched.
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    FontInfo font = loader.fetchFont();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // A nonzero code becomes a RuntimeException, which the catch below passes to
                    // onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo repo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontProviderHelper helper = loader.fontHelper;
                        Context context = loader.context;
                        helper.getClass();
                        FontInfo[] fonts = new FontInfo[]{font};
                        TraceUtil.beginSection("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            // This endSection closes the TraceUtil section opened just above; the
                            // outer finally closes buildTypeface.
                            typeface = TypefaceCompatHolder.impl.createFromFontInfo(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = FileMapping.mapFile(loader.context, font.uri);
                        // The font needs both a mapped file and a typeface; without either it
                        // fails through onFailed.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new MetadataRepo(typeface, LoaderCallback.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock, since it may have been cleared
                    // while the font loaded.
                    synchronized (loader.lock) {
                        LoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    // cleanUp runs after both success and failure.
                    loader.cleanUp();
                    return;
                } catch (Throwable e) {
                    synchronized (loader.lock) {
                        LoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(e);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            }
            case 4: {
                Iterator iterator = ((ListenerRegistry) this.target).listeners.iterator();
                if (iterator.hasNext()) {
                    iterator.next().getClass();
                    ErrorReporter.report();
                }
                return;
            }
            case 5: {
                ForegroundCallbackProxy callback = (ForegroundCallbackProxy) this.target;
                try {
                    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
                    ActivityManager.getMyMemoryState(info);
                    int importance = info.importance;
                    int inForeground = 0;
                    // Foreground, foreground-service and visible report 1; any other level reports 0.
                    if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE
                            || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        inForeground = 1;
                    }
                    callback.getClass();
                    Parcel parcel = Parcel.obtain();
                    try {
                        parcel.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.IGetIsInForegroundCallback");
                        parcel.writeInt(inForeground);
                        // One-way call with code 1, so this thread doesn't wait for the remote
                        // side. A RemoteException is only logged.
                        callback.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        parcel.recycle();
                    }
                } catch (RemoteException e) {
                    Log.e("p40", "HealthDataSdkService#getIsInForeground failed: " + e.getMessage());
                }
                return;
            }
            case 7:
                saveQueue();
                return;
            case 8: {
                View view = (View) this.target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            }
            case 9:
                flushKeys();
                return;
            case 10: {
                ServiceIntentWork work = (ServiceIntentWork) this.target;
                Log.w("FirebaseMessaging",
                        "Service took too long to process intent: " + work.intent.getAction() + " finishing.");
                // Completing with null releases anything waiting on the work even though
                // processing was not confirmed.
                work.completion.setResult(null);
                return;
            }
            default: {
                MetadataRepo repo = (MetadataRepo) this.target;
                ((TaskQueue) repo.worker).enqueue(new IndexedTask(22, repo));
                return;
            }
        }
    }
}
