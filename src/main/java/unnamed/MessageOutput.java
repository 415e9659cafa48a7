package unnamed;

/** A protobuf output; owner is the TaggedHolder that writes nested messages through it. */
public abstract class MessageOutput {
    public TaggedHolder owner;

    public abstract void writeTag(int field, int wireType) throws EncodingException;

    public abstract void writeLengthPrefix(int size) throws EncodingException;
}
