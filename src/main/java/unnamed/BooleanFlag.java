package unnamed;

/** A boxed boolean constant (AppUtils.TRUE, AppUtils.FALSE). */
public final class BooleanFlag {
    public final boolean value;

    public BooleanFlag(boolean value) {
        this.value = value;
    }
}
