package unnamed;

/** A component dependency read element by element. */
public interface Dependency {
    int getElementCount();

    Object getElement(int index);
}
