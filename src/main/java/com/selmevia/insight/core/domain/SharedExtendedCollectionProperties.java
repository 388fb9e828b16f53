package com.selmevia.insight.core.domain;

/**
 * Display settings of a SharedMediaCollection, stored apart from those of local collections.
 */
public class SharedExtendedCollectionProperties extends ExtendedCollectionProperties {
}
