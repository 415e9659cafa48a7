package unnamed;

/** Holds an activity's saved-state registry. */
public final class SavedStateController {
    public final ComponentRegistry registry = new ComponentRegistry();
}
