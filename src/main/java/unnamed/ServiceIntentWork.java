package unnamed;

import android.content.Intent;

/** An intent a service is processing and the completion to finish it with (a library fragment the app never reaches). */
public abstract class ServiceIntentWork {
    public Intent intent;
    public TaskCompletion completion;
}
