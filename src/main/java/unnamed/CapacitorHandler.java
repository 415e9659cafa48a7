package unnamed;

import android.content.Intent;

/** The Cordova web view's lifecycle, as MainActivity forwards it. */
public interface CapacitorHandler {

    void handleDestroy();

    void onNewIntent(Intent intent);

    void handlePause(boolean keepRunning);

    void handleResume(boolean keepRunning);

    void handleStart();

    void handleStop();
}
