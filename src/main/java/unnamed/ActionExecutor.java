package unnamed;

/** Runs a guarded action, such as storing an event. */
public interface ActionExecutor {

    void execute(GuardedAction action);
}
