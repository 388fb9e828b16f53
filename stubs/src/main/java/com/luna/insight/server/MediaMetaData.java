/*
 * Stand-in for the collection server client API's MediaMetaData (package com.luna.insight.server,
 * not to be had here): the technical data of a media file.
 */
package com.luna.insight.server;

import java.util.Vector;

public class MediaMetaData {

	private final Vector<MediaField> mediaFields;

	public MediaMetaData(Vector<MediaField> mediaFields) {
		this.mediaFields = mediaFields;
	}

	public Vector getMediaFields() {
		return mediaFields;
	}
}
