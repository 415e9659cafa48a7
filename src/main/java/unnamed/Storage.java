package unnamed;

/** Where a DataStore keeps its file's contents. */
public interface Storage {
}
