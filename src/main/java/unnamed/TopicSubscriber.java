/*
 * Holds the collaborators of topic subscription: the messaging instance, device metadata, the
 * topic store, an RPC client, a context and a scheduled executor; the constructor only stores
 * them.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** Subscribes to messaging topics through store's queue (a library fragment the app never reaches). */
public final class TopicSubscriber {
    public final FirebaseMessaging messaging;
    public final DeviceMetadata metadata;
    public final TopicStore store;
    public final RpcClient rpc;
    public final Context context;
    /**
     * A scheduled pool, so work can be delayed or repeated, not only run at once.
     */
    public final ScheduledThreadPoolExecutor executor;

    public TopicSubscriber(FirebaseMessaging messaging, DeviceMetadata metadata, TopicStore store, RpcClient rpc, Context context,
                           ScheduledThreadPoolExecutor executor) {
        this.messaging = messaging;
        this.metadata = metadata;
        this.store = store;
        this.rpc = rpc;
        this.context = context;
        this.executor = executor;
    }
}
