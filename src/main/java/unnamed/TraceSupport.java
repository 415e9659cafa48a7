package unnamed;

/** The trace support level (a library fragment the app never reaches). */
public abstract class TraceSupport {
    public static int version;
}
