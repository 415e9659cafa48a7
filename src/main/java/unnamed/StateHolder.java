package unnamed;

/** State a suspended worker keeps across a resumption (a library fragment the app never reaches). */
public interface StateHolder {
}
