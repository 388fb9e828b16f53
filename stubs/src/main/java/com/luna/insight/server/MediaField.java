/*
 * Stand-in for the collection server client API's MediaField (package com.luna.insight.server, not
 * to be had here): one named item of a media file's technical data.
 */
package com.luna.insight.server;

public class MediaField {

	private final String name;
	private final Object value;

	public MediaField(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
