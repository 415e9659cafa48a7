package unnamed;

import java.util.Collection;

/** A set of registered listeners (a library fragment the app never reaches). */
public abstract class ListenerRegistry {
    public Collection listeners;
}
