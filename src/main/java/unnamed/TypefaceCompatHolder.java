package unnamed;

/** Holds the platform typeface helper (a library fragment the app never reaches). */
public abstract class TypefaceCompatHolder {
    public static PlatformHelper impl;
}
