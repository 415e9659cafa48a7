package unnamed;

/** A latch role: counted down on signal, success or failure. */
public interface Signal {
    void signal();

    void onSuccess(Object result);

    void onProgress(int state, float stateProgress);

    void onFailure(Exception e);
}
