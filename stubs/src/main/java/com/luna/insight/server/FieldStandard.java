/*
 * Stand-in for the collection server client API's FieldStandard (package com.luna.insight.server,
 * not to be had here): a named set of fields that a collection's records follow.
 */
package com.luna.insight.server;

import java.util.Vector;

public class FieldStandard {

	private final String name;
	private final Vector<FieldMapping> fieldMappings;

	public FieldStandard(String name, Vector<FieldMapping> fieldMappings) {
		this.name = name;
		this.fieldMappings = fieldMappings;
	}

	public String getName() {
		return name;
	}

	/** In display order. */
	public Vector<FieldMapping> getFieldMappings() {
		return fieldMappings;
	}
}
