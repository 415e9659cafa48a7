package unnamed;

/** The node a delegating dependency finally stands for. */
public interface DependencyNode {
}
