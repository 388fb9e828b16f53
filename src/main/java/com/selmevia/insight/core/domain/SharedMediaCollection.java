package com.selmevia.insight.core.domain;

/**
 * A public collection received from another installation. It is stored apart from the local
 * collections, and its fields and properties are the Shared subclasses.
 */
public class SharedMediaCollection extends MediaCollection {
}
