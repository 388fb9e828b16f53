/*
 * Stand-in for the collection server client API's Field (package com.luna.insight.server, not to be
 * had here): a field of a collection's records, as a record's value carries it.
 */
package com.luna.insight.server;

public class Field {

	private final int fieldID;
	private final String fieldName;
	private final String fieldDisplayName;
	private final int fieldDisplayOrder;
	private final int fieldType;

	public Field(int fieldID, String fieldName, String fieldDisplayName, int fieldDisplayOrder, int fieldType) {
		this.fieldID = fieldID;
		this.fieldName = fieldName;
		this.fieldDisplayName = fieldDisplayName;
		this.fieldDisplayOrder = fieldDisplayOrder;
		this.fieldType = fieldType;
	}

	public int getFieldID() {
		return fieldID;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldDisplayName() {
		return fieldDisplayName;
	}

	public int getFieldDisplayOrder() {
		return fieldDisplayOrder;
	}

	public int getFieldType() {
		return fieldType;
	}
}
