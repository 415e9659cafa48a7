package unnamed;

/** The wire types of a message field that MessageSchemas names. */
public enum WireFieldType {
    STRING,
    MESSAGE
}
