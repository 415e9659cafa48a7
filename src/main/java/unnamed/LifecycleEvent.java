package unnamed;

/** A lifecycle event delivered to observers (a library fragment the app never reaches). */
public abstract class LifecycleEvent {
}
