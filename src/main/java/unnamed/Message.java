package unnamed;

/** A protocol buffer message. */
public interface Message {

    byte[] toByteArray();

    int getSerializedSize(MessageWriter schema);
}
