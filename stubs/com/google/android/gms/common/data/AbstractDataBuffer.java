// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.common.data;

import java.util.Iterator;
import java.util.List;

/** The entries of one result. */
public abstract class AbstractDataBuffer<T> implements Iterable<T> {
    private final List<T> entries;

    protected AbstractDataBuffer(List<T> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    public T get(int position) {
        return entries.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }
}
