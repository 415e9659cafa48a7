package unnamed;

/** Owns callbacks it dispatches on request (a library fragment the app never reaches: not implemented). */
public abstract class CallbackOwner {
    public static void dispatch(CallbackOwner owner) {
        throw new UnsupportedOperationException();
    }
}
