package com.selmevia.insight.core.domain;

/**
 * The value a media record holds for one MediaField. Metadata values describe the media file
 * itself rather than the object.
 */
public class MediaFieldValue {

    protected MediaField field;
    protected Object value;
    protected boolean metaData;

    public MediaFieldValue() {
    }

    public MediaFieldValue(MediaField field, Object value) {
        this.field = field;
        this.value = value;
    }

    public MediaField getField() {
        return field;
    }

    public void setField(MediaField field) {
        this.field = field;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isMetaData() {
        return metaData;
    }

    public void setMetaData(boolean metaData) {
        this.metaData = metaData;
    }

    /**
     * The field's position among the summary description values; needs field set.
     */
    public int getSummaryDescriptionFieldSort() {
        return field.getSummaryDescriptionFieldSort();
    }

    /**
     * The field's position among the preview values; needs field set.
     */
    public int getPreviewFieldSort() {
        return field.getPreviewFieldSort();
    }
}
