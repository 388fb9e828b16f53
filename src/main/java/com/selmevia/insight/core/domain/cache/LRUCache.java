package com.selmevia.insight.core.domain.cache;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Cache that holds at most maximumSize entries and, when full, drops the least recently used one.
 * get and put count as a use; contains does not. A maximum of 0 means unlimited, but the default
 * is DEFAULT_MAXIMUM_SIZE, because some callers load exactly getMaximumSize() rows into the cache.
 * All methods are synchronized, so one cache can be shared by concurrent requests.
 */
public class LRUCache implements ObjectCache {

    public static final int DEFAULT_MAXIMUM_SIZE = 5000;

    protected int maximumSize;

    /** In access order: least recently used first. */
    protected LinkedHashMap<Object, Object> cache = new LinkedHashMap<Object, Object>(16, 0.75f, true);

    public LRUCache() {
        this(DEFAULT_MAXIMUM_SIZE);
    }

    public LRUCache(int maximumSize) {
        this.maximumSize = maximumSize;
    }

    /**
     * Null values and keys are refused, as in UnboundCache, so a null from get always means the
     * key is null or absent.
     */
    public synchronized void put(Object key, Object value) throws InvalidParameterException {
        if (value == null) throw new InvalidParameterException("Can not ObjectCache null object!");
        if (key == null) throw new InvalidParameterException("CachingKey is null!");
        cache.put(key, value);
        evict();
    }

    public synchronized Object get(Object key) {
        return (key == null) ? null : cache.get(key);
    }

    public synchronized boolean contains(Object key) {
        return cache.containsKey(key);
    }

    public synchronized Object remove(Object key) {
        return cache.remove(key);
    }

    /**
     * Up to count values, most recently used first, in a new list.
     */
    public synchronized List getSome(int count) {
        List values = getAll();
        return new ArrayList(values.subList(0, Math.max(0, Math.min(count, values.size()))));
    }

    /**
     * All values, most recently used first, in a new list, so later changes to the cache do not
     * change what the caller holds.
     */
    public synchronized List getAll() {
        List values = new ArrayList(cache.values());
        Collections.reverse(values);
        return values;
    }

    public synchronized int size() {
        return cache.size();
    }

    public synchronized void purge() {
        cache.clear();
    }

    public synchronized boolean isFull() {
        return maximumSize > 0 && cache.size() >= maximumSize;
    }

    public synchronized boolean isEmpty() {
        return cache.isEmpty();
    }

    public synchronized int getMaximumSize() {
        return maximumSize;
    }

    /**
     * A smaller maximum drops the least recently used entries at once.
     */
    public synchronized void setMaximumSize(int maximumSize) {
        this.maximumSize = maximumSize;
        evict();
    }

    private void evict() {
        if (maximumSize > 0) {
            Iterator<Object> eldest = cache.keySet().iterator();
            while (cache.size() > maximumSize) {
                eldest.next();
                eldest.remove();
            }
        }
    }
}
