package unnamed;

/** A map kept as a sorted array of key hashes and a parallel array of keys. */
public abstract class HashTable {
    public int size;
    public int[] hashes;
    public Object[] keys;
}
