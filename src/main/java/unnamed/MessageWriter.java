package unnamed;

/** Writes a message's fields to the writer's owner. */
public interface MessageWriter {
    void write(Message message, TaggedHolder owner) throws EncodingException;
}
