package unnamed;

/** Finds a fragment by its id. */
public interface FragmentStore {
    ResultFragment findFragment(String who);
}
