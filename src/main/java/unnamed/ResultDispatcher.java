package unnamed;

/** Hands a result to whoever waits for its request code. */
public interface ResultDispatcher {

    void dispatch(int requestCode, Object result);
}
