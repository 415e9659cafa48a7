package unnamed;

/** Base of the wrappers around a WrapperHost. */
public abstract class BaseWrapper {
    public final WrapperHost wrapper;

    public BaseWrapper(WrapperHost wrapper) {
        this.wrapper = wrapper;
    }
}
