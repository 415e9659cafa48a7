package unnamed;

/** Receives how many of a saved map's files have been handled so far, out of all of them. */
public interface ProgressCallback {
    void onProgress(int done, int total);
}
