package unnamed;

/** A growable long array; callers read size and the backing array (values, a long[]) directly. */
public final class LongArrayBuilder {
    public final int kind;
    public int size;
    public Object values;

    public LongArrayBuilder(int capacity, int kind) {
        this.kind = kind;
        this.values = new long[Math.max(4, capacity)];
    }

    public void append(long value) {
        long[] array = (long[]) values;
        if (size == array.length) {
            long[] grown = new long[array.length * 2];
            System.arraycopy(array, 0, grown, 0, size);
            values = array = grown;
        }
        array[size++] = value;
    }
}
