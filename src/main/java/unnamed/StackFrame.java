package unnamed;

/** One frame of a suspended coroutine's call chain. */
public interface StackFrame {

    StackFrame getParent();
}
