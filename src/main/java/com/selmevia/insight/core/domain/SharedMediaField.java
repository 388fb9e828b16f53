package com.selmevia.insight.core.domain;

/**
 * A field of a SharedMediaCollection, stored apart from the fields of local collections.
 */
public class SharedMediaField extends MediaField {
}
