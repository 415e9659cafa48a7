package unnamed;

/** An immutable byte string over an array. */
public abstract class ArrayByteString {
    public final byte[] bytes;

    public ArrayByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The length of [start, end); throws when the range is not inside 0..size. */
    public static int checkRange(int start, int end, int size) {
        int length = end - start;
        if ((start | end | length | (size - end)) < 0) {
            throw new IndexOutOfBoundsException("Range [" + start + ", " + end + ") out of bounds for size " + size);
        }
        return length;
    }

    public abstract byte byteAt(int index);

    public abstract void copyBytes(int length, byte[] target);

    public abstract int offset();

    public abstract byte internalByteAt(int index);

    public abstract int size();
}
