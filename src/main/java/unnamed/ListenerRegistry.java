package unnamed;

import java.util.Collection;

/** A set of registered listeners (a library fragment no job reaches). */
public abstract class ListenerRegistry {
    public Collection listeners;
}
