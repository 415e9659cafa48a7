/*
 * Reads, without removing, the head of a pending string queue and splits it into a two-part entry.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

public final class PairQueueReader {
    public static WeakReference instance;

    public ArchiveSource queue;

    /** Parses the head of the queue as a "first!second" pair; null if empty or malformed. */
    public final synchronized QueueEntry peekRegion() {
        ArchiveSource queue = this.queue;
        String head;
        // Locks the deque itself as well, so the peek cannot interleave with other code that holds
        // the deque's lock.
        synchronized ((ArrayDeque) queue.pending) {
            head = (String) ((ArrayDeque) queue.pending).peek();
        }
        QueueEntry entry = null;
        if (!TextUtils.isEmpty(head)) {
            // The limit of -1 keeps empty parts: "a!" yields "a" and "" and is accepted, while
            // "a!b!c" has three parts and gives null.
            String[] parts = head.split("!", -1);
            if (parts.length == 2) {
                entry = new QueueEntry(parts[0], parts[1]);
            }
        }
        return entry;
    }
}
