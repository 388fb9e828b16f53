package com.selmevia.insight.core.search.facet;

import com.selmevia.insight.core.domain.MediaField;

/**
 * One facet value of a W4 type, with the number of results that carry it.
 */
public class Facet {

	MediaField.W4Type type;
	protected String value;
	protected int count;

	public Facet(MediaField.W4Type type, String value, int count) {
		this.type = type;
		this.value = value;
		this.count = count;
	}

	public MediaField.W4Type getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public int getCount() {
		return count;
	}

}
