// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.common.data;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The entries of one result. */
public abstract class AbstractDataBuffer<T> implements Iterable<T> {
    private List<T> entries;

    protected AbstractDataBuffer(List<T> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    public T get(int position) {
        return entries.get(position);
    }

    /** Lets the entries go: the buffer is empty from then on. */
    public void release() {
        entries = Collections.emptyList();
    }

    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }
}
