package unnamed;

import android.os.IBinder;

/** The remote end of a Health Connect SDK service callback (a library fragment no job reaches). */
public abstract class ForegroundCallbackProxy {
    public IBinder remote;
}
