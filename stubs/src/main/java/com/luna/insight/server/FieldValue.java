/*
 * Stand-in for the collection server client API's FieldValue (package com.luna.insight.server, not
 * to be had here): the value a record holds in one field.
 */
package com.luna.insight.server;

public class FieldValue {

	private final Field field;
	private final FieldMapping fieldMapping;
	private final Object value;

	public FieldValue(Field field, FieldMapping fieldMapping, Object value) {
		this.field = field;
		this.fieldMapping = fieldMapping;
		this.value = value;
	}

	public Field getField() {
		return field;
	}

	public FieldMapping getFieldMapping() {
		return fieldMapping;
	}

	public Object getValue() {
		return value;
	}
}
