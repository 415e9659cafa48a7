package unnamed;

/** The empty coroutine context, the start value of a fold. */
public final class EmptyContext {
    public static final EmptyContext INSTANCE = new EmptyContext();
}
