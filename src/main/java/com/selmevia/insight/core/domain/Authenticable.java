package com.selmevia.insight.core.domain;

import java.util.List;

/**
 * Whoever is authenticated for a session: a logged-in User or the IpRange the visitor's address
 * falls into.
 */
public interface Authenticable {

    public int getId();

    public Credentials getCredentials();

    public List<MediaCollection> getMediaCollections();
}
