package unnamed;

import java.util.Set;

/** A dependency that already holds its elements as a set. */
public interface DependencySet extends Dependency {
    Set<?> asSet();
}
