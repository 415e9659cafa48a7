package unnamed;

/** Dispatches a location event to a listener. */
public interface LocationCallback {
    void dispatch(Object event);
}
