/*
 * Fixed-capacity, array-backed list of objects holding count items. Any operation that would
 * exceed the capacity, or that uses an index outside 0..count-1, throws IndexOutOfBoundsException.
 */
package app.reader;

class ObjectBuffer {
    private int count;

    public void addAll(ObjectBuffer r) {
        // The combined size is checked first, so a merge that would overflow adds nothing.
        if (count + r.count > this.capacity) {
            throw new IndexOutOfBoundsException();
        }
        for (int i = 0; i < r.count; i++) {
            items[count++] = r.get(i);
        }
    }

    public ObjectBuffer(PageBitmapHolder self, int m_capacity) {
        capacity = m_capacity;
        items = new Object[m_capacity];
    }

    public Object get(int i) {
        if (i < 0 || i >= count) {
            throw new IndexOutOfBoundsException();
        }
        return items[i];
    }

    /**
     * Only resets the count; the array slots keep their references until they are overwritten.
     */
    public void clear() {
        count = 0;
    }

    /**
     * Shifts items j..count-1 one slot right, starting from the end; j may equal count, which
     * appends. Example: [a,b,c] with insert(1,x) gives [a,x,b,c].
     */
    public void insert(int j, Object obj) {
        if (j < 0 || j > count || count >= capacity) {
            throw new IndexOutOfBoundsException();
        }
        int i = count;
        while (i > j) {
            items[i] = items[i - 1];
            i--;
        }
        items[j] = obj;
        ++count;
    }

    public void add(Object obj) {
        if (count >= capacity) {
            throw new IndexOutOfBoundsException();
        }
        items[count++] = obj;
    }

    public int size() {
        return count;
    }

    /**
     * Shifts the later items left by one; the old last slot still holds its reference.
     */
    public Object removeAt(int i) {
        if (i < 0 || i >= count) {
            throw new IndexOutOfBoundsException();
        }
        Object result = items[i];
        while (i < count - 1) {
            items[i] = items[i + 1];
            i++;
        }
        --count;
        return result;
    }

    private Object[] items;
    private int capacity;
}
