package com.selmevia.insight.core.domain;

import com.techempower.ReflectiveComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Media kept in the application's own database rather than in a collection ("external object
 * data"). It is addressed by its numeric row id, which is also its media id and, as text, its
 * identity. It belongs to no collection.
 */
public class ExternalMedia extends Media {

    protected int id;

    public ExternalMedia() {
        setFieldValues(null);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The row id, so a media id handed out in a URL finds this media again.
     */
    @Override
    public int getMediaId() {
        return id;
    }

    /**
     * The id as text, the form in which it is asked for and cached.
     */
    public Object getIdentity() {
        return String.valueOf(id);
    }

    @Override
    public MediaCollection getCollection() {
        return null;
    }

    @Override
    public List<MediaFieldValue> getFieldValues() {
        return fieldValues;
    }

    /**
     * Null becomes an empty list.
     */
    @Override
    public void setFieldValues(List<MediaFieldValue> fieldValues) {
        this.fieldValues = (fieldValues == null) ? new ArrayList<MediaFieldValue>() : fieldValues;
    }

    @Override
    public List getSummaryFieldValues() {
        List<MediaFieldValue> values = new ArrayList<MediaFieldValue>();
        for (MediaFieldValue mfv : fieldValues) {
            if (mfv != null && mfv.getField().isSummaryDescriptionField()) {
                values.add(mfv);
            }
        }
        Collections.sort(values, new ReflectiveComparator("getSummaryDescriptionFieldSort", 2));
        return values;
    }

    @Override
    public List getPreviewFieldValues() {
        List<MediaFieldValue> values = new ArrayList<MediaFieldValue>();
        for (MediaFieldValue mfv : fieldValues) {
            if (mfv != null && mfv.getField().isPreviewField()) {
                values.add(mfv);
            }
        }
        Collections.sort(values, new ReflectiveComparator("getPreviewFieldSort", 2));
        return values;
    }
}
