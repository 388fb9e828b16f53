package com.selmevia.insight.core.domain;

import java.util.ArrayList;

/**
 * A range of IPv4 addresses, from startIp to endIp inclusive, whose visitors are authenticated
 * with the range's own credentials. The bounds are dotted quads: setting a malformed one throws
 * IllegalArgumentException, so a bad row fails when it is read. A null bound leaves the range
 * matching nothing.
 */
public class IpRange implements Authenticable {

    protected int id;
    protected int credentialsId;
    protected String location;
    protected String startIp;
    protected String endIp;
    protected boolean setAsDefault;

    protected Credentials credentials;
    protected ArrayList<MediaCollection> mediaCollections;

    /** Numeric forms of startIp and endIp, -1 when unset. */
    private long start = -1;
    private long end = -1;

    /**
     * True when ip is a dotted quad between startIp and endIp, both included. Anything else, an
     * IPv6 address for instance, is not contained.
     */
    public boolean contains(String ip) {
        if (start < 0 || end < 0) {
            return false;
        }
        long address;
        try {
            address = toNumber(ip);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return start <= address && address <= end;
    }

    /**
     * "10.0.1.2" gives 10*2^24 + 1*2^8 + 2. Throws IllegalArgumentException unless ip has exactly
     * four parts, each a number from 0 to 255.
     */
    static long toNumber(String ip) throws IllegalArgumentException {
        String[] parts = (ip == null) ? new String[0] : ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException("Malformed IP address: " + ip);
        }
        long number = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                throw new IllegalArgumentException("Malformed IP address: " + ip);
            }
            number = (number << 8) + Integer.parseInt(part);
        }
        return number;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCredentialsId() {
        return credentialsId;
    }

    public void setCredentialsId(int credentialsId) {
        this.credentialsId = credentialsId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStartIp() {
        return startIp;
    }

    public void setStartIp(String startIp) {
        this.start = (startIp == null) ? -1 : toNumber(startIp);
        this.startIp = startIp;
    }

    public String getEndIp() {
        return endIp;
    }

    public void setEndIp(String endIp) {
        this.end = (endIp == null) ? -1 : toNumber(endIp);
        this.endIp = endIp;
    }

    /**
     * The default range authenticates visitors whose address no range contains.
     */
    public boolean isSetAsDefault() {
        return setAsDefault;
    }

    public void setSetAsDefault(boolean setAsDefault) {
        this.setAsDefault = setAsDefault;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public ArrayList<MediaCollection> getMediaCollections() {
        return mediaCollections;
    }

    public void setMediaCollections(ArrayList<MediaCollection> mediaCollections) {
        this.mediaCollections = mediaCollections;
    }
}
