package com.selmevia.insight.core.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's named, ordered list of media ids. A group with a password is locked for everybody but
 * its owner. username is not stored with the group; it is filled in for display.
 */
public class MediaGroup extends Displayable {

    protected ArrayList<String> mediaIds = new ArrayList<String>();

    /**
     * Never null; the ids in the group's order.
     */
    public ArrayList<String> getMediaIds() {
        return mediaIds;
    }

    /**
     * Keeps a copy, so a cloned group does not share its list with the original.
     */
    public void setMediaIds(ArrayList<String> mediaIds) {
        this.mediaIds = (mediaIds == null) ? new ArrayList<String>() : new ArrayList<String>(mediaIds);
    }

    /**
     * Appends the id at the end; an id already in the group is not added twice.
     */
    public void addMedia(String mediaId) {
        if (mediaId != null && !mediaIds.contains(mediaId)) {
            mediaIds.add(mediaId);
        }
    }

    /**
     * Removes every given id from the group; ids not in the group are ignored.
     */
    public void removeMedia(List ids) {
        if (ids != null) {
            mediaIds.removeAll(ids);
        }
    }

    /**
     * Moves wmid to the position pmid holds now, shifting the ids in between by one. For example,
     * moving "a" onto "c" in [a, b, c, d] gives [b, c, a, d], and moving "d" onto "b" gives
     * [a, d, b, c]. Throws IllegalArgumentException when either id is not in the group.
     */
    public void moveMedia(String wmid, String pmid) {
        int from = mediaIds.indexOf(wmid);
        int to = mediaIds.indexOf(pmid);
        if (from < 0 || to < 0) {
            throw new IllegalArgumentException("Media " + wmid + " or " + pmid + " is not in group " + id);
        }
        mediaIds.add(to, mediaIds.remove(from));
    }

    /**
     * Puts the group's ids in the given order. Ids of the group that the list leaves out (media
     * that could not be read for sorting, say) keep their order after the sorted ones; ids not in
     * the group are ignored.
     */
    public void setSortedMediaIds(ArrayList<String> sortedMediaIds) {
        ArrayList<String> sorted = new ArrayList<String>();
        for (String mediaId : sortedMediaIds) {
            if (mediaIds.contains(mediaId) && !sorted.contains(mediaId)) {
                sorted.add(mediaId);
            }
        }
        for (String mediaId : mediaIds) {
            if (!sorted.contains(mediaId)) {
                sorted.add(mediaId);
            }
        }
        mediaIds = sorted;
    }

    public String toString() {
        return "MediaGroup[" + id + "]: " + (displayName == null ? "" : displayName);
    }
}
