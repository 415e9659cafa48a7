package unnamed;

/** What an IntentBuilder builds. */
public interface BuiltIntent {
}
