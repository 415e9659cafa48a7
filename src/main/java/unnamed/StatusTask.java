package unnamed;

import android.os.Bundle;

/** A MapServiceStub status callback posted to the main looper (a library fragment the app never reaches: not implemented). */
public final class StatusTask implements Runnable {
    public final MapServiceStub stub;
    public final Bundle args;

    public StatusTask(MapServiceStub stub, Bundle args) {
        this.stub = stub;
        this.args = args;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
