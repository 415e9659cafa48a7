/*
 * Runs one deferred step of activity-result delivery, picked by kind: 0 hands a result to a
 * registry's callback or parks it, 1 turns a failed IntentSender launch into a canceled result,
 * and any other kind forwards the payload to a holder's dispatcher. target and payload are cast to
 * different types for each kind, so a task built with a mismatched pair fails with
 * ClassCastException when run.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ActivityResultTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int requestCode;
    public final Object payload;

    /**
     * requestCode comes before kind in the parameter list, which differs from the field order.
     */
    public ActivityResultTask(int requestCode, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.requestCode = requestCode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ResultRegistry registry = (ResultRegistry) target;
                Object result = ((DeliveredResult) payload).value;
                // A request code with no registered key is dropped without effect.
                String key = (String) registry.requestCodeToKey.get(requestCode);
                if (key != null) {
                    CallbackHolder callbackHolder = (CallbackHolder) registry.keyToCallback.get(key);
                    // With no callback for the key, the key's storedResults entry is removed and
                    // the result is kept in pendingResults under the same key.
                    if ((callbackHolder != null ? callbackHolder.callback : null) == null) {
                        registry.storedResults.remove(key);
                        registry.pendingResults.put(key, result);
                    } else {
                        ResultCallback callback = callbackHolder.callback;
                        // The callback fires only if the key was still in launchedKeys, and
                        // removing it means a repeated delivery for that key is dropped unless the
                        // key is added back.
                        if (registry.launchedKeys.remove(key)) {
                            callback.onResult(result);
                        }
                    }
                }
                return;
            case 1:
                ResultRegistry registry2 = (ResultRegistry) target;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) payload;
                // The exception rides in the result Intent's extras so the receiver of the
                // canceled result can see why the launch failed.
                Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException);
                registry2.dispatchResult(requestCode, Activity.RESULT_CANCELED, intent);
                return;
            default:
                ResultHolder resultHolder = (ResultHolder) target;
                ((ResultDispatcher) resultHolder.dispatcher).dispatch(requestCode, payload);
                return;
        }
    }
}
