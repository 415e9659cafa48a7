package unnamed;

/** One part of a crash event's execution. */
public interface ExitData {
}
