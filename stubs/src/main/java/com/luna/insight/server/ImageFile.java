/*
 * Stand-in for the collection server client API's ImageFile (package com.luna.insight.server, not
 * to be had here): one size of a media item's image, with its URL, resolution level (0 is the
 * smallest), pixel size, media type and file format.
 */
package com.luna.insight.server;

import java.awt.Dimension;

public class ImageFile {

	public static final int MEDIA_TYPE_UNKNOWN = 0;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_AUDIO = 3;

	/** The two formats the callers accept as the largest image. */
	public static final int FORMAT_OTHER = 0;
	public static final int FORMAT_JPEG = 1;
	public static final int FORMAT_PNG = 13;

	private final String url;
	private final int resolution;
	private final Dimension imageSize;
	private final int mediaType;
	private final int format;

	public ImageFile(String url, int resolution, Dimension imageSize) {
		this.url = url;
		this.resolution = resolution;
		this.imageSize = imageSize;
		String extension = url.replaceFirst("[?#].*$", "").replaceFirst("^.*\\.", "").toLowerCase();
		if (extension.matches("jpe?g|png|gif|bmp|tiff?|jp2|sid")) {
			mediaType = MEDIA_TYPE_IMAGE;
		} else if (extension.matches("mp4|mov|avi|mpe?g|webm")) {
			mediaType = MEDIA_TYPE_VIDEO;
		} else if (extension.matches("mp3|wav|ogg|aiff?")) {
			mediaType = MEDIA_TYPE_AUDIO;
		} else {
			mediaType = MEDIA_TYPE_UNKNOWN;
		}
		format = extension.matches("jpe?g") ? FORMAT_JPEG : extension.equals("png") ? FORMAT_PNG : FORMAT_OTHER;
	}

	/** IMAGE, VIDEO, AUDIO or UNKNOWN. */
	public static String getMediaTypeToString(int mediaType) {
		switch (mediaType) {
		case MEDIA_TYPE_IMAGE:
			return "IMAGE";
		case MEDIA_TYPE_VIDEO:
			return "VIDEO";
		case MEDIA_TYPE_AUDIO:
			return "AUDIO";
		default:
			return "UNKNOWN";
		}
	}

	public String getUrl() {
		return url;
	}

	public int getResolution() {
		return resolution;
	}

	/** Null when the size is not known. */
	public Dimension getImageSize() {
		return imageSize;
	}

	public int getMediaType() {
		return mediaType;
	}

	public int getFormat() {
		return format;
	}
}
