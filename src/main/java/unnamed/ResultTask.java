package unnamed;

import android.os.Bundle;

/**
 * Posted by MapServiceStub for a callback with a state and its arguments (a library fragment the
 * app never reaches: not implemented).
 */
public final class ResultTask implements Runnable {
    public final int state;
    public final MapServiceStub stub;
    public final Bundle args;

    public ResultTask(int state, MapServiceStub stub, Bundle args) {
        this.state = state;
        this.stub = stub;
        this.args = args;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
