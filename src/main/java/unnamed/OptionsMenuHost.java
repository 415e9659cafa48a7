package unnamed;

/** A host whose options menu MenuRefreshTask refreshes. */
public abstract class OptionsMenuHost {
    public abstract void invalidateOptionsMenu();

    public static void runDeferred(OptionsMenuHost host) {
        throw new UnsupportedOperationException();
    }
}
