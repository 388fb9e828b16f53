package com.selmevia.insight.core.domain;

/**
 * What a published content package describes: the shared collection it carries. It is written to
 * and read back from the package's Spring bean descriptor file.
 */
public class ContentDistributionDescriptor {

    protected SharedMediaCollection sharedMediaCollection;

    public ContentDistributionDescriptor() {
    }

    public ContentDistributionDescriptor(SharedMediaCollection sharedMediaCollection) {
        this.sharedMediaCollection = sharedMediaCollection;
    }

    public SharedMediaCollection getSharedMediaCollection() {
        return sharedMediaCollection;
    }

    public void setSharedMediaCollection(SharedMediaCollection sharedMediaCollection) {
        this.sharedMediaCollection = sharedMediaCollection;
    }
}
