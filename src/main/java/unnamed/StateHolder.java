package unnamed;

/** State a suspended worker keeps across a resumption (a library fragment no job reaches). */
public interface StateHolder {
}
