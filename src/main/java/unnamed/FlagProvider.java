package unnamed;

/** Gives the flags of a content payload. */
public interface FlagProvider {
    int getFlags();
}
