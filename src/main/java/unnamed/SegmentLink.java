package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A node of a linked list of segments; next is swapped atomically through nextUpdater. */
public abstract class SegmentLink {
    public static final AtomicReferenceFieldUpdater<Object, Object> nextUpdater =
            (AtomicReferenceFieldUpdater) AtomicReferenceFieldUpdater.newUpdater(SegmentLink.class, Object.class, "next");

    public volatile Object next;
}
