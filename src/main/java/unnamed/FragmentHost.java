package unnamed;

import java.util.ArrayDeque;

/** Hosts fragments and the activity results they wait for. */
public abstract class FragmentHost {
    public ArrayDeque pendingResults;
    public FragmentStore fragments;
}
