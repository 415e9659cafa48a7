package unnamed;

/** The callback registered under a result key. */
public abstract class CallbackHolder {
    public ResultCallback callback;
}
