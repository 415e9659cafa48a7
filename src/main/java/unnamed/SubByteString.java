/*
 * Byte string that views bytesLength bytes of a shared array starting at bytesOffset. The
 * constructor validates the range, and each read adds the offset.
 */
package unnamed;

public final class SubByteString extends ArrayByteString {
  public final int bytesOffset;

  public final int bytesLength;

  public SubByteString(byte[] bytes, int offset, int length) {
    super(bytes);
    checkRange(offset, offset + length, bytes.length);
    this.bytesOffset = offset;
    this.bytesLength = length;
  }

  @Override
  public final byte byteAt(int index) {
    int length = this.bytesLength;
    // One sign test covers both bounds: the OR is negative if index < 0 or index >= length, e.g.
    // length 4 and index 4 give 4 - 5 = -1.
    if (((length - (index + 1)) | index) < 0) {
      if (index < 0) {
        throw new ArrayIndexOutOfBoundsException(MessageFormatter.formatWithPrefix(index, "Index < 0: "));
      }
      throw new ArrayIndexOutOfBoundsException(MessageFormatter.format(index, length, "Index > length: ", ", "));
    }
    return this.bytes[this.bytesOffset + index];
  }

  @Override
  public final void copyBytes(int length, byte[] byteArray) {
    System.arraycopy(this.bytes, this.bytesOffset, byteArray, 0, length);
  }

  @Override
  public final int offset() {
    return this.bytesOffset;
  }

  @Override
  public final byte internalByteAt(int index) {
    // Unlike byteAt, there is no bounds check here, so callers must pass an index below size().
    return this.bytes[this.bytesOffset + index];
  }

  @Override
  public final int size() {
    return this.bytesLength;
  }
}
