package com.selmevia.insight.core.domain.cache;

import java.security.InvalidParameterException;
import java.util.Collection;

/**
 * Key-value cache. InvalidParameterException is an unchecked IllegalArgumentException, so callers
 * of put need not declare it.
 */
public interface ObjectCache {

    public void put(Object key, Object value) throws InvalidParameterException;

    public Object get(Object key);

    public Collection getAll();

    public void purge();

    public boolean isFull();

    public boolean isEmpty();

    public int getMaximumSize();

    /**
     * Set maximum number of elements in cache (supported by some implementation)
     * @param maximumSize 0 = unlimited
     */
    public void setMaximumSize(int maximumSize);
}
