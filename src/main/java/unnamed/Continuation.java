package unnamed;

/** A coroutine continuation: Kotlin's Continuation under the name Java callers use. */
public interface Continuation extends kotlin.coroutines.Continuation<Object> {
}
