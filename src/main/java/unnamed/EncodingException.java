package unnamed;

/** A message could not be encoded. */
public abstract class EncodingException extends Exception {
}
