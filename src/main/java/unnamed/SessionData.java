package unnamed;

/** A crash-report session's state: its file store and the user id reference. */
public final class SessionData {
    public final Object store;
    public final Object userIdRef;

    public SessionData(Object store, Object userIdRef) {
        this.store = store;
        this.userIdRef = userIdRef;
    }
}
