package unnamed;

/** Receives a result. */
public interface ResultHandler {
    void onResult(Object result);
}
