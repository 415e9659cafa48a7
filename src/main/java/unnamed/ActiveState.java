package unnamed;

/** The state of a continuation that is still active. */
public final class ActiveState {
    public static final ActiveState INSTANCE = new ActiveState();
}
