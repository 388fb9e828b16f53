package com.selmevia.insight.core.domain.comparator;

import java.util.Comparator;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Orders objects with a displayName and a description, such as media groups and presentations, by
 * how well they match a search text, ignoring case: a display name equal to the text comes first,
 * then names starting with it, then names containing it, then descriptions containing it, then the
 * rest. Equal matches are ordered by display name.
 */
public class DisplayableComparator implements Comparator<Object> {

    protected String searchText;

    public DisplayableComparator(String searchText) {
        this.searchText = (searchText == null) ? "" : searchText.trim().toLowerCase();
    }

    public int compare(Object o1, Object o2) {
        int difference = relevance(o1) - relevance(o2);
        if (difference != 0) {
            return difference;
        }
        return read(o1, "displayName").compareTo(read(o2, "displayName"));
    }

    /**
     * 0 is the best match, 4 no match at all.
     */
    protected int relevance(Object o) {
        String name = read(o, "displayName");
        if (name.equals(searchText)) {
            return 0;
        } else if (name.startsWith(searchText)) {
            return 1;
        } else if (name.contains(searchText)) {
            return 2;
        } else if (read(o, "description").contains(searchText)) {
            return 3;
        }
        return 4;
    }

    /**
     * The lower-cased property, or "" when it is null or the object has no such property.
     */
    protected String read(Object o, String property) {
        try {
            Object value = PropertyUtils.getProperty(o, property);
            return (value == null) ? "" : String.valueOf(value).toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}
