package unnamed;

/** A lifecycle event delivered to observers (a library fragment no job reaches). */
public abstract class LifecycleEvent {
}
