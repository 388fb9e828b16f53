/*
 * Holds key/value pairs in a synchronized hash map with no size limit. As a result, isFull is
 * always false, getMaximumSize returns 0 and setMaximumSize does nothing. Null keys and values are
 * rejected on put, while get returns null for a null or absent key.
 */
package com.selmevia.insight.core.domain.cache;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnboundCache implements ObjectCache {

    Map cache = Collections.synchronizedMap(new HashMap());


    public synchronized boolean contains(Object key) {
        return cache.containsKey(key);
    }

    public synchronized void put(Object key, Object value) throws InvalidParameterException {
        if (value == null) throw new InvalidParameterException("Can not ObjectCache null object!");
        if (key == null) throw new InvalidParameterException("CachingKey is null!");
        cache.put(key, value);
    }

    public synchronized Object get(Object key) {
        Object value = null;
        if (null != key && cache.containsKey(key)) {
            value = cache.get(key);
        }
        return value;
    }


    public synchronized List getAll() {
        // Copies the values into a new list, so callers can change the result without touching the
        // cache.
        return new ArrayList(this.cache.values());
    }

    /**
     * Not synchronized on this instance; it relies only on the map's own lock.
     */
    public void purge() {
        cache.clear();
    }

    public boolean isFull() {
        return false;
    }

    public boolean isEmpty() {
      return cache.isEmpty();
    }

    public int getMaximumSize() {
        return 0;
    }

    public void setMaximumSize(int maximumSize) {

    }
}
