package unnamed;

/** The settings of a BaseLoader. */
public interface LoaderConfig {
}
