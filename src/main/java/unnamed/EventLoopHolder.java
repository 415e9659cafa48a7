package unnamed;

/** Holds each thread's event loop. */
public abstract class EventLoopHolder {

    public static EventLoop current() {
        throw new UnsupportedOperationException();
    }
}
