package com.vs.browser.core.impl.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of observers that may be changed while it is being iterated, e.g. an observer removing
 * itself while it is notified; each iteration sees the list as it was when the iteration began.
 */
public class ObserverList<E> implements Iterable<E> {

    /**
     * Every add or remove copies the array, so iterating never throws
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<E> observers = new CopyOnWriteArrayList<E>();

    /**
     * Adds an observer once; returns false for null or one already added.
     */
    public boolean add(E obs) {
        return obs != null && observers.addIfAbsent(obs);
    }

    public boolean remove(E obs) {
        // Null is rejected here the same way as in add.
        return obs != null && observers.remove(obs);
    }

    public void clear() {
        observers.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return observers.iterator();
    }
}
