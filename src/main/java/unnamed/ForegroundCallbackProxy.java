package unnamed;

import android.os.IBinder;

/** The remote end of a Health Connect SDK service callback (a library fragment the app never reaches). */
public abstract class ForegroundCallbackProxy {
    public IBinder remote;
}
