/*
 * A growable array list of objects. add appends and doubles the backing array when it is full, and
 * get and removeAt check the index against size. remove deletes the first match, comparing by
 * equals or by == for null. Both removals shift later elements left and clear the freed slot, so
 * slots from size upward stay null as long as callers do not write the public fields, and callers
 * may walk elements directly up to size.
 */
package unnamed;

/**
 * 功能类似 Vector, 动态对象列表。
 */
public final class ObjectList {

    public ObjectList() {
        // Starts with eight slots, so the ninth add doubles the array to 16.
        this(8);
    }

    private ObjectList(int capacity) {
        this.elements = new Object[capacity];
        this.size = 0;
    }

    public final Object get(int index) {
        if (index < this.size && index >= 0) {
            return this.elements[index];
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    public final void add(Object element) {
        if (this.size >= this.elements.length) {
            this.grow();
        }

        this.elements[this.size++] = element;
    }

    /**
     * Remove the element at the specified index.
     */
    public final void removeAt(int index) {
        if (index < this.size && index >= 0) {
            --this.size;
            // Example: with size 5, removing index 1 drops size to 4, copies elements 2 to 4 into
            // 1 to 3, then clears slot 4.
            System.arraycopy(this.elements, index + 1, this.elements, index, this.size - index);
            this.elements[this.size] = null;
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    public final void remove(Object element) {
        int i;
        // null is matched with ==, since calling equals on a null argument would throw.
        if (element == null) {
            for (i = 0; i < this.size; ++i) {
                if (this.elements[i] == null) {
                    --this.size;
                    System.arraycopy(this.elements, i + 1, this.elements, i, this.size - i);
                    this.elements[this.size] = null;
                    break;
                }
            }

        } else {
            for (i = 0; i < this.size; ++i) {
                // equals is called on the argument rather than the stored element, so a stored
                // null is just a non-match.
                if (element.equals(this.elements[i])) {
                    --this.size;
                    System.arraycopy(this.elements, i + 1, this.elements, i, this.size - i);
                    this.elements[this.size] = null;
                    break;
                }
            }

        }
    }

    public final void clear() {
        // Clears the used slots from the top down and keeps the array length, so the capacity is
        // reused.
        for (int i = this.size; --i >= 0; this.elements[i] = null) {
            ;
        }

        this.size = 0;
    }

    private void grow() {
        // Copies every current slot into an array twice as long.
        Object[] grown = new Object[this.elements.length << 1];
        System.arraycopy(this.elements, 0, grown, 0, this.elements.length);
        this.elements = grown;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public Object[] elements;
    public int size;
}
