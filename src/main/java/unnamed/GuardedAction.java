package unnamed;

/** Work run under the event store's guard. */
public interface GuardedAction {

    Object execute();
}
