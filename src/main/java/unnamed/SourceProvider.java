package unnamed;

/** Gives the source of a content payload. */
public interface SourceProvider {
    int getSource();
}
