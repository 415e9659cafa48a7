package unnamed;

/** Search over the sorted hash array of a HashTable (a library fragment the app never reaches). */
public final class HashSearch {
    private HashSearch() {
    }

    public static int findFirstHash(int size, int hash, int[] hashes) {
        throw new UnsupportedOperationException();
    }
}
