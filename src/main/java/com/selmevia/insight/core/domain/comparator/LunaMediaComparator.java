package com.selmevia.insight.core.domain.comparator;

import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;

import java.util.Comparator;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Orders media by their values for the given field ids: by the first field, then, where those are
 * equal, by the second, and so on. Ids below 1 (unused or unreadable sort keys) are skipped. Only
 * LunaMedia have field values; a missing value sorts after all others. Numbers compare as
 * numbers and come before text, which compares ignoring case.
 */
public class LunaMediaComparator implements Comparator<Media> {

    protected int[] sortFieldIds;

    public LunaMediaComparator(int[] sortFieldIds) {
        this.sortFieldIds = (sortFieldIds == null) ? new int[0] : sortFieldIds;
    }

    public int compare(Media m1, Media m2) {
        for (int fieldId : sortFieldIds) {
            if (fieldId > 0) {
                int difference = compareValues(findFieldValue(m1, fieldId), findFieldValue(m2, fieldId));
                if (difference != 0) {
                    return difference;
                }
            }
        }
        return 0;
    }

    protected Object findFieldValue(Media media, int fieldId) {
        return (media instanceof LunaMedia) ? ((LunaMedia) media).findFieldValue(fieldId) : null;
    }

    protected int compareValues(Object v1, Object v2) {
        if (v1 == null || v2 == null) {
            return (v1 == null ? 1 : 0) - (v2 == null ? 1 : 0);
        }
        String s1 = String.valueOf(v1).trim();
        String s2 = String.valueOf(v2).trim();
        Double n1 = toNumber(s1);
        Double n2 = toNumber(s2);
        if (n1 != null && n2 != null) {
            return n1.compareTo(n2);
        } else if (n1 != null || n2 != null) {
            // numbers before text
            return (n1 == null) ? 1 : -1;
        }
        return s1.compareToIgnoreCase(s2);
    }

    private Double toNumber(String s) {
        return NumberUtils.isNumber(s) ? Double.valueOf(NumberUtils.toDouble(s)) : null;
    }
}
