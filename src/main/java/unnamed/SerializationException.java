package unnamed;

/** A value could not be serialized or deserialized. */
public class SerializationException extends IllegalArgumentException {

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
