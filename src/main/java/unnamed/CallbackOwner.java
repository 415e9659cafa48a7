package unnamed;

/** Owns callbacks it dispatches on request (a library fragment no job reaches: not written). */
public abstract class CallbackOwner {
    public static void dispatch(CallbackOwner owner) {
        throw new UnsupportedOperationException();
    }
}
