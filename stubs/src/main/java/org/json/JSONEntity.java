/*
 * Stand-in for org.json.JSONEntity, which no org.json release holds. Written from the project's
 * own use: it carries the JSONObject or JSONArray that JsonUtils builds, and its toString() is
 * that JSON text.
 */
package org.json;

public class JSONEntity {

	private final Object json;

	public JSONEntity(JSONObject object) {
		this.json = object;
	}

	public JSONEntity(JSONArray array) {
		this.json = array;
	}

	/**
	 * The JSON text of the wrapped object or array ("null" if none).
	 */
	@Override
	public String toString() {
		return String.valueOf(json);
	}
}
