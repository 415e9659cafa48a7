package unnamed;

/**
 * A coroutine scope: supplies the context its tasks run under.
 */
public interface DataModelProvider {

  kotlin.coroutines.CoroutineContext getCoroutineContext();
}
