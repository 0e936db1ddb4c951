package utils;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A vector indexed from 1 whose unset slots read as null. utils.graph.Graph keeps its nodes, and
 * each node's outgoing edges, in these.
 */
public class SparseVector {

    private Vector slots;

    public SparseVector() {
        this(10);
    }

    public SparseVector(int capacity) {
        // One more than capacity, since indices start at 1.
        slots = new Vector(capacity + 1);
    }

    /**
     * Returns null for an unset or out-of-range index.
     */
    public Object get(int index) {
        // Negative or past-the-end indices read as null instead of throwing.
        if (index < 0 || index >= slots.size()) return null;
        return slots.elementAt(index);
    }

    /**
     * Grows as needed; clearing the highest slot in use lowers size().
     */
    public void set(int index, Object value) {
        if (index >= slots.size()) {
            // Clearing past the end is a no-op and does not grow the vector.
            if (value == null) return;
            slots.setSize(index + 1);
        }
        slots.setElementAt(value, index);
        // Trailing nulls are trimmed so size() stays the highest set index. After set(5, x),
        // set(5, null) drops back to the previous highest.
        while (!slots.isEmpty() && slots.lastElement() == null)
            slots.setSize(slots.size() - 1);
    }

    /**
     * The highest index in use, 0 when none is.
     */
    public int size() {
        // Slots count from 0: set(3, x) on an empty vector makes 4 slots and size() 3.
        return Math.max(0, slots.size() - 1);
    }

    /**
     * Walks the non-null entries in index order; it reads the slots as they are at each step, so
     * set(i, null) may run while it is in use.
     */
    public Iterator iterator() {
        return new Iterator() {
            int next = 0;

            public boolean hasNext() {
                while (next < slots.size() && slots.elementAt(next) == null) next++;
                return next < slots.size();
            }

            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                return slots.elementAt(next++);
            }
        };
    }

    public SparseVector copy() {
        // The copy has its own slots but holds the same element objects.
        SparseVector copy = new SparseVector(slots.size());
        copy.slots.addAll(slots);
        return copy;
    }
}
