package unnamed;

/** Fetches fonts from a font provider. */
public abstract class FontProviderHelper {
}
