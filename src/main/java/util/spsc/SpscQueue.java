/*
 * Bounded queue stored in an AtomicReferenceArray whose length is the capacity rounded up to a
 * power of two. It uses plain get and lazySet on each index with no compare-and-set, so it holds
 * up only with one producer thread and one consumer thread. A null slot means free: offer fills
 * the slot at the producer index and then publishes the index, while poll advances the consumer
 * index and then clears its slot. Fullness is judged from slot contents, not from the distance
 * between the indices.
 */
package util.spsc;

import queue.MessageQueue;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.jctools.util.Pow2;

public final class SpscQueue<E> extends AtomicReferenceArray<E> implements MessageQueue<E> {

    private static final Integer maxLookaheadStep;

    static {
        maxLookaheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    }
    final AtomicLong producerIndex;
    final AtomicLong consumerIndex;
    final int lookAheadStep;
    /**
     * A capacity of 10 gives a length of 16 and a mask of 15, so index 35 maps to slot 35 & 15 =
     * 3.
     */
    final int mask;
    /**
     * Producer-only state: indices below it were found free by an earlier probe, so offer skips
     * per-slot checks there.
     */
    long lookAheadLimit;

    public SpscQueue(int capacity) {
        super(Pow2.roundToPowerOfTwo(capacity));
        this.producerIndex = new AtomicLong();
        this.consumerIndex = new AtomicLong();
        this.mask = length() - 1;
        this.lookAheadStep = Math.min(capacity / 4, maxLookaheadStep);
    }

    int toIndex(long index) {
        return (int) index & mask;
    }

    int maskIndex(long index, int mask) {
        return (int) index & mask;
    }

    E elementAt(int offset) {
        return get(offset);
    }

    @Override
    public void clear() {
        while (poll() != null || !isEmpty()) ;
    }

    void soConsumerIndex(long value) {
        consumerIndex.lazySet(value);
    }

    void soElement(int offset, E value) {
        lazySet(offset, value);
    }

    void soProducerIndex(long value) {
        producerIndex.lazySet(value);
    }

    @Override
    public boolean isEmpty() {
        long pIndex = producerIndex.get();
        long cIndex = consumerIndex.get();
        return pIndex == cIndex;
    }

    @Override
    public boolean offer(E e) {
        if (e == null) {
            throw new NullPointerException("Null is not a valid element");
        }
        int mask = this.mask;
        long pIndex = producerIndex.get();
        int offset = maskIndex(pIndex, mask);
        // With a step of 4 at index 8, slot 12 is probed; if it is empty, indices 8 to 11 are
        // taken without further checks, since the consumer frees slots in order.
        if (pIndex >= lookAheadLimit) {
            long lAheadIndex = pIndex + lookAheadStep;
            int lookAheadOffset = maskIndex(lAheadIndex, mask);
            final Object lookAheadElement = elementAt(lookAheadOffset);
            if (lookAheadElement == null) {
                lookAheadLimit = lAheadIndex;
            } else {
                final Object currElement = elementAt(offset);
                if (currElement != null) {
                    return false;
                }
            }
        }
        soElement(offset, e);
        soProducerIndex(pIndex + 1);
        return true;
    }


    @Override
    public E poll() {
        long cIndex = consumerIndex.get();
        int offset = toIndex(cIndex);
        E e = elementAt(offset);
        if (e == null) {
            return null;
        }
        soConsumerIndex(cIndex + 1);
        soElement(offset, null);
        return e;
    }

}
