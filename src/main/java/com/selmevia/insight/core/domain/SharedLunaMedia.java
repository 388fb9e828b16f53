package com.selmevia.insight.core.domain;

/**
 * Media of a SharedMediaCollection, a collection received from another installation.
 */
public class SharedLunaMedia extends LunaMedia {
}
