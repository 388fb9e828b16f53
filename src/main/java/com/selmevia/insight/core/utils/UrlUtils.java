package com.selmevia.insight.core.utils;

import com.selmevia.insight.core.domain.MediaField;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Helpers for query parameters and for the slashed 4W URL form, in which each who/what/where/when
 * value follows its lower-case type name as a path segment: ".../view/all/who/Picasso/what/Oil+paint".
 * Values in that form are URL-encoded (UTF-8).
 */
public class UrlUtils {

	private static final String ENCODING = "UTF-8";

	private static final String COLLECTION_SEGMENT = "collection";

	/**
	 * Appends name=value (both encoded) to the url, replacing any parameter of that name already on
	 * it. A null value leaves the url as it is.
	 */
	public static String appendParameter(String url, String name, String value) {
		if (url == null || name == null || value == null) return url;
		return append(stripParameter(url, name), name, value);
	}

	public static String appendParameter(String url, String name, int value) {
		return appendParameter(url, name, String.valueOf(value));
	}

	/**
	 * Appends every parameter of the request (all its values) to the url, except the excluded names
	 * (may be null). A parameter already on the url is replaced by the request's values.
	 */
	public static String appendParameters(String url, HttpServletRequest request, String[] excluded) {
		if (url == null || request == null) return url;
		Enumeration<?> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (!ArrayUtils.contains(excluded, name)) {
				String[] values = request.getParameterValues(name);
				url = stripParameter(url, name);
				for (int i = 0; values != null && i < values.length; i++) {
					url = append(url, name, values[i]);
				}
			}
		}
		return url;
	}

	/**
	 * Removes every occurrence of the named parameter from the url's query; the '?' goes too when
	 * nothing remains.
	 */
	public static String stripParameter(String url, String name) {
		return stripParameters(url, new String[] { name });
	}

	public static String stripParameters(String url, String[] names) {
		int index = (url == null) ? -1 : url.indexOf('?');
		if (index < 0 || names == null) return url;
		StringBuilder query = new StringBuilder();
		for (String pair : StringUtils.split(url.substring(index + 1), '&')) {
			if (!ArrayUtils.contains(names, decode(StringUtils.substringBefore(pair, "=")))) {
				query.append(query.length() > 0 ? "&" : "").append(pair);
			}
		}
		return url.substring(0, index) + (query.length() > 0 ? "?" + query : "");
	}

	/**
	 * The query of the url with its leading '?', or "" when it has none.
	 */
	public static String getParams(String url) {
		int index = (url == null) ? -1 : url.indexOf('?');
		if (index < 0 || index == url.length() - 1) return "";
		return url.substring(index);
	}

	/**
	 * Moves who/what/where/when query parameters into the path in the slashed 4W form:
	 * "/view/all?who=Picasso&res=2" gives "/view/all/who/Picasso?res=2". Other parameters stay.
	 */
	public static String getSlashedUrl(String url) {
		int index = (url == null) ? -1 : url.indexOf('?');
		if (index < 0) return url;
		String path = url.substring(0, index);
		StringBuilder slashed = new StringBuilder();
		StringBuilder query = new StringBuilder();
		for (String pair : StringUtils.split(url.substring(index + 1), '&')) {
			String name = decode(StringUtils.substringBefore(pair, "="));
			String value = StringUtils.substringAfter(pair, "=");
			if (isW4Name(name)) {
				if (StringUtils.isNotEmpty(value)) slashed.append('/').append(name.toLowerCase()).append('/').append(value);
			} else {
				query.append(query.length() > 0 ? "&" : "").append(pair);
			}
		}
		if (slashed.length() > 0) path = StringUtils.removeEnd(path, "/") + slashed;
		return path + (query.length() > 0 ? "?" + query : "");
	}

	public static ArrayList<String> getWhoListFromURL(String url) {
		return getW4ListFromURL(url, MediaField.W4Type.WHO);
	}

	public static ArrayList<String> getWhatListFromURL(String url) {
		return getW4ListFromURL(url, MediaField.W4Type.WHAT);
	}

	public static ArrayList<String> getWhereListFromURL(String url) {
		return getW4ListFromURL(url, MediaField.W4Type.WHERE);
	}

	public static ArrayList<String> getWhenListFromURL(String url) {
		return getW4ListFromURL(url, MediaField.W4Type.WHEN);
	}

	/**
	 * The decoded values that follow the type's segment in the url's path, in order:
	 * "/view/all/who/Pablo+Picasso/who/Braque" gives ["Pablo Picasso", "Braque"] for WHO.
	 */
	private static ArrayList<String> getW4ListFromURL(String url, MediaField.W4Type type) {
		ArrayList<String> toReturn = new ArrayList<String>();
		if (url != null) {
			String[] segments = StringUtils.substringBefore(url, "?").split("/");
			for (int i = 0; i < segments.length - 1; i++) {
				if (segments[i].equalsIgnoreCase(type.name())) {
					i++;
					if (segments[i].length() > 0) toReturn.add(decode(segments[i]));
				}
			}
		}
		return toReturn;
	}

	/**
	 * The collection named by the url: the path segment after the first "collection" segment, as in
	 * "/servlet/view/collection/ABBR/who/x" ("" when the url ends there, null without one).
	 */
	public static String getCollectionFromURL(String url) {
		return getCollectionFromURL(url, null);
	}

	/**
	 * With a prefix, the text after its last occurrence in the url's path, up to the next '/'
	 * (null when absent), so "/" gives the last segment. A null prefix works as getCollectionFromURL(url).
	 */
	public static String getCollectionFromURL(String url, String prefix) {
		if (url == null) return null;
		String path = StringUtils.substringBefore(url, "?");
		if (prefix == null) {
			String[] segments = path.split("/");
			for (int i = 0; i < segments.length; i++) {
				if (segments[i].equalsIgnoreCase(COLLECTION_SEGMENT)) {
					return (i + 1 < segments.length) ? segments[i + 1] : "";
				}
			}
			return null;
		}
		int index = path.lastIndexOf(prefix);
		if (index < 0) return null;
		return StringUtils.substringBefore(path.substring(index + prefix.length()), "/");
	}

	/**
	 * The slashed 4W form of the values, without a leading slash, each value URL-encoded:
	 * who [Pablo Picasso], what [Oil] gives "who/Pablo+Picasso/what/Oil". Null lists add nothing.
	 */
	public static String createSlashedW4String(ArrayList<String> who, ArrayList<String> what, ArrayList<String> where,
			ArrayList<String> when) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		appendW4Values(sb, MediaField.W4Type.WHO, who);
		appendW4Values(sb, MediaField.W4Type.WHAT, what);
		appendW4Values(sb, MediaField.W4Type.WHERE, where);
		appendW4Values(sb, MediaField.W4Type.WHEN, when);
		return sb.toString();
	}

	private static void appendW4Values(StringBuilder sb, MediaField.W4Type type, List<String> values)
			throws UnsupportedEncodingException {
		if (values != null) {
			for (String value : values) {
				if (StringUtils.isNotEmpty(value)) {
					if (sb.length() > 0) sb.append('/');
					sb.append(type.name().toLowerCase()).append('/').append(URLEncoder.encode(value, ENCODING));
				}
			}
		}
	}

	private static String append(String url, String name, String value) {
		return url + (url.indexOf('?') < 0 ? "?" : "&") + encode(name) + "=" + encode(value);
	}

	private static boolean isW4Name(String name) {
		for (MediaField.W4Type type : MediaField.W4Type.values()) {
			if (type.name().equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Text that is not validly encoded is returned as it is.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
