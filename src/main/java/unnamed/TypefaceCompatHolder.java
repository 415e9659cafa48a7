package unnamed;

/** Holds the platform typeface helper (a library fragment no job reaches). */
public abstract class TypefaceCompatHolder {
    public static PlatformHelper impl;
}
