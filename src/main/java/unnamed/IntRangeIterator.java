package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ranges.IntProgression;

/**
 * Walks a Kotlin int progression from first to last by step. Its state is public, so a caller
 * may advance it by hand: next is the value to give, hasNext false once last was given.
 */
public final class IntRangeIterator implements Iterator<Integer> {
    public final int last;
    public final int step;
    public boolean hasNext;
    public int next;

    public IntRangeIterator(IntProgression progression) {
        this.last = progression.getLast();
        this.step = progression.getStep();
        this.hasNext = step > 0 ? progression.getFirst() <= last : progression.getFirst() >= last;
        this.next = hasNext ? progression.getFirst() : last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        int value = next;
        if (value == last) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }
}
