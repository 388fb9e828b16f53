/*
 * Stand-in for the collection server client API's FieldMapping (package com.luna.insight.server,
 * not to be had here): a field of a field standard. The callers build one from a media field
 * (id, names, type) to ask for the field's distinct values.
 */
package com.luna.insight.server;

public class FieldMapping {

	private final int fieldID;
	private String fieldName;
	private String displayName;
	private int fieldType;
	private int displayOrder;
	private boolean sortable;
	private boolean date;

	public FieldMapping(int fieldID) {
		this.fieldID = fieldID;
	}

	FieldMapping(int fieldID, String fieldName, String displayName, int fieldType, int displayOrder, boolean sortable, boolean date) {
		this(fieldID);
		this.fieldName = fieldName;
		this.displayName = displayName;
		this.fieldType = fieldType;
		this.displayOrder = displayOrder;
		this.sortable = sortable;
		this.date = date;
	}

	public int getFieldID() {
		return fieldID;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public boolean isSortable() {
		return sortable;
	}

	public boolean isDate() {
		return date;
	}
}
