package unnamed;

/** The trace support level (a library fragment no job reaches). */
public abstract class TraceSupport {
    public static int version;
}
