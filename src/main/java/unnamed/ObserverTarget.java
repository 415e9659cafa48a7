package unnamed;

/** An object whose annotated methods observe a lifecycle. */
public interface ObserverTarget {
}
