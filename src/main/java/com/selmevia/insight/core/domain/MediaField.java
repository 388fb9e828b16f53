/*
 * Holds the metadata of one field of a media collection: its ids, names, a who/what/where/when
 * category kept as a string, and flags with sort values for preview, summary, title, date and
 * standard-field use. Identity rests only on the field name compared without case, so two fields
 * with different ids but the same name count as equal, and hashCode follows the same rule so they
 * land in one hash bucket.
 */
package com.selmevia.insight.core.domain;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class MediaField {

    /**
     * The owning institution and collection; neither constructor sets these, so they stay null and
     * zero until their setters run.
     */
    protected String   institutionId;
    protected int      uniqueCollectionId;

    protected int      fieldId;
    protected int      fieldType;
    protected String   fieldName;
    protected String   displayName;
    /**
     * Kept as a raw string; getType turns it into a W4Type on demand, and both setType and
     * setW4Type write it.
     */
    protected String   w4Type;

    protected boolean  sortable;
    protected boolean  previewField;
    protected boolean  summaryDescriptionField;

    protected int      displayOrder;

    protected boolean  dateField;
    protected boolean  isDisplayTitleField;

    protected boolean  standardField;
    protected int      standardFieldId;

    protected int	   summaryDescriptionFieldSort;
    protected int	   previewFieldSort;

    public enum W4Type {
        WHO, WHAT, WHERE, WHEN;

        /**
         * Turns the constant into a title-case label, e.g. WHEN gives "When".
         */
        public String getDisplayName(){
            return StringUtils.capitalize(name().toLowerCase());
        }
    }

    /**
     * Fills the core identity fields through the setters; every flag starts false and every other
     * number at zero.
     */
    public MediaField(int id, int type, String name, String displayName, int displayOrder) {
        setFieldId(id);
        setFieldType(type);
        setFieldName(name);
        setDisplayName(displayName);
        setDisplayOrder(displayOrder);
    }

    /**
     * Leaves every field at its Java default, for callers that fill the object through setters.
     */
    public MediaField() {

    }

    /**
     * @return the institutionId
     */
    public String getInstitutionId() {
        return institutionId;
    }
    
    /**
     * @param institutionId the institutionId to set
     */
    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }
    
    
    /**
     * @return the uniqueCollectionId
     */
    public int getUniqueCollectionId() {
        return uniqueCollectionId;
    }
    /**
     * @param uniqueCollectionId the uniqueCollectionId to set
     */
    public void setUniqueCollectionId(int uniqueCollectionId) {
        this.uniqueCollectionId = uniqueCollectionId;
    }
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the name that shows up in the UI.
     *
     * @param displayName
     *            the name to display when shown in panels
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int id) {
        this.fieldId = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String name) {
        this.fieldName = name;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int type) {
        this.fieldType = type;
    }

    /**
     * Two fields are equal when their names match ignoring case, e.g. "Title" and "TITLE",
     * whatever their ids; two fields whose names are both null are also equal.
     */
    public boolean equals(Object o) {
        if (o != null && o instanceof MediaField) {
            if (StringUtils.equalsIgnoreCase(fieldName, ((MediaField) o).fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lower-cases the name with a fixed English locale so that names differing only in case, which
     * equals treats as equal, give the same hash; a null name hashes to zero.
     */
    public int hashCode() {
        return fieldName == null ? 0 : fieldName.toLowerCase(Locale.ENGLISH).hashCode();
    }

    public String getW4Type() {
        return w4Type;
    }

    public void setW4Type(String type) {
        this.w4Type = type;
    }

    /**
     * Same effect as setW4Type; both names write the one field.
     */
    public void setType(String type) {
        this.w4Type = type;
    }

    /**
     * Parses the stored string by exact constant name: null, or any string other than WHO, WHAT,
     * WHERE or WHEN, including lower case such as "who", yields null instead of an exception.
     */
    public W4Type getType() {
        try {
            return W4Type.valueOf(w4Type);
        } catch (NullPointerException e) {

        } catch (IllegalArgumentException e) {

        }
        return null;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isDateField() {
        return dateField;
    }

    public void setDateField(boolean date) {
        this.dateField = date;
    }

    /**
     * A null or empty display name prints as nothing, e.g. "MediaField[7]:".
     */
    public String toString() {
        return "MediaField[" + fieldId + "]:" + StringUtils.defaultIfEmpty(this.displayName, "");
    }

    public boolean isPreviewField() {
        return previewField;

    }

    public void setPreviewField(boolean previewField) {
        this.previewField = previewField;
    }

    public boolean isSummaryDescriptionField() {
        return summaryDescriptionField;
    }

    public void setSummaryDescriptionField(boolean summaryDescriptionField) {
        this.summaryDescriptionField = summaryDescriptionField;
    }
    public boolean isDisplayTitleField() {
        return isDisplayTitleField;
    }
    public void setDisplayTitleField(boolean isDisplayTitleField) {
        this.isDisplayTitleField = isDisplayTitleField;
    }

    /**
	 * @return the previewFieldSort
	 */
	public int getPreviewFieldSort() {
		return previewFieldSort;
	}

	/**
	 * @param previewFieldSort the previewFieldSort to set
	 */
	public void setPreviewFieldSort(int previewFieldSort) {
		this.previewFieldSort = previewFieldSort;
	}

	/**
	 * @return the summaryDescriptionFieldSort
	 */
	public int getSummaryDescriptionFieldSort() {
		return summaryDescriptionFieldSort;
	}

	/**
	 * @param summaryDescriptionFieldSort the summaryDescriptionFieldSort to set
	 */
	public void setSummaryDescriptionFieldSort(int summaryDescriptionFieldSort) {
		this.summaryDescriptionFieldSort = summaryDescriptionFieldSort;
	}

	public boolean isStandardField() {
        return standardField;
    }

    public void setStandardField(boolean standardField) {
        this.standardField = standardField;
    }

    public int getStandardFieldId() {
        return standardFieldId;
    }

    public void setStandardFieldId(int standardFieldId) {
        this.standardFieldId = standardFieldId;
    }
}
