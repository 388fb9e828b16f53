/*
 * Stand-in for the collection server client API's FieldStandard (package com.luna.insight.server,
 * not to be had here): the fields that a collection's records follow.
 */
package com.luna.insight.server;

import java.util.Vector;

public class FieldStandard {

	private final Vector<FieldMapping> fieldMappings;

	public FieldStandard(Vector<FieldMapping> fieldMappings) {
		this.fieldMappings = fieldMappings;
	}

	/** In display order. */
	public Vector<FieldMapping> getFieldMappings() {
		return fieldMappings;
	}
}
