package unnamed;

/** A select clause registered on a channel. */
public interface SelectRegistration {
}
