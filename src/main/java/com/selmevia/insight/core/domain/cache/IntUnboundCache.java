package com.selmevia.insight.core.domain.cache;

/**
 * UnboundCache keyed by int ids, such as user, IP range and credentials ids. The ints are boxed,
 * so get(5) finds what put(5, o) stored.
 */
public class IntUnboundCache extends UnboundCache {
}
