package unnamed;

/** An event payload with its encoding. */
public final class EncodedBytes {
    public final PayloadEncoding encoding;
    public final byte[] bytes;

    public EncodedBytes(PayloadEncoding encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
