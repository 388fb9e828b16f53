package com.selmevia.insight.core.domain.comparator;

import java.util.Comparator;

import com.selmevia.insight.core.domain.Displayable;

/**
 * Orders media groups and presentations by
 * how well they match a search text, ignoring case: a display name equal to the text comes first,
 * then names starting with it, then names containing it, then descriptions containing it, then the
 * rest. Equal matches are ordered by display name.
 */
public class DisplayableComparator implements Comparator<Displayable> {

    protected String searchText;

    public DisplayableComparator(String searchText) {
        this.searchText = (searchText == null) ? "" : searchText.trim().toLowerCase();
    }

    public int compare(Displayable o1, Displayable o2) {
        int difference = relevance(o1) - relevance(o2);
        if (difference != 0) {
            return difference;
        }
        return lower(o1.getDisplayName()).compareTo(lower(o2.getDisplayName()));
    }

    /**
     * 0 is the best match, 4 no match at all.
     */
    protected int relevance(Displayable o) {
        String name = lower(o.getDisplayName());
        if (name.equals(searchText)) {
            return 0;
        } else if (name.startsWith(searchText)) {
            return 1;
        } else if (name.contains(searchText)) {
            return 2;
        } else if (lower(o.getDescription()).contains(searchText)) {
            return 3;
        }
        return 4;
    }

    protected String lower(String value) {
        return (value == null) ? "" : value.toLowerCase();
    }
}
