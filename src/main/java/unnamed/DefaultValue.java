package unnamed;

/** The starting value of a TaggedHolder whose type has none of its own. */
public final class DefaultValue {
}
