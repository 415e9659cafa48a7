package unnamed;

import android.net.Uri;
import android.os.Bundle;

/**
 * A MapServiceStub callback posted to the main looper, with the call's arguments (a library
 * fragment the app never reaches: not implemented). Callers that pass a kind set it; the other forms keep
 * kind 0 and are told apart by their arguments.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final MapServiceStub stub;
    public final Bundle args;
    public String text;
    public Uri uri;
    public boolean flag;
    public int[] values;

    public TaskRunnable(int kind, MapServiceStub stub, Bundle args) {
        this.kind = kind;
        this.stub = stub;
        this.args = args;
    }

    public TaskRunnable(MapServiceStub stub, String text, Bundle args, int kind) {
        this(kind, stub, args);
        this.text = text;
    }

    public TaskRunnable(MapServiceStub stub, int value, Uri uri, boolean flag, Bundle args) {
        this(0, stub, args);
        this.values = new int[]{value};
        this.uri = uri;
        this.flag = flag;
    }

    public TaskRunnable(MapServiceStub stub, int first, int second, Bundle args) {
        this(0, stub, args);
        this.values = new int[]{first, second};
    }

    public TaskRunnable(MapServiceStub stub, int a, int b, int c, int d, int e, Bundle args) {
        this(0, stub, args);
        this.values = new int[]{a, b, c, d, e};
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
