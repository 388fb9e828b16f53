package com.selmevia.insight.core.utils;

import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.search.facet.Facet;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.MessageManager.MessageKeys;
import com.selmevia.insight.web.ParameterManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.context.MessageSource;

public class InsightUtils {

	/**
	 * Constant names double as the contentType values that constructStaticUrl accepts. THEME has
	 * no message key and contributes an empty directory.
	 */
	private static enum ContentTypes {
		JS(MessageKeys.JS_ROOT_DIRECTORY), CSS(MessageKeys.CSS_ROOT_DIRECTORY), THEME(null), IMAGE(
				MessageKeys.IMAGES_ROOT_DIRECTORY), HELP(MessageKeys.HELP_ROOT_DIRECTORY);

		private MessageKeys directory;

		ContentTypes(MessageKeys directoryKey) {
			this.directory = directoryKey;
		}

		public String getDirectory(HttpServletRequest request) {
			if (this.directory == null) return "";
			return MessageManager.getMessage(this.directory, request);
		}
	}

	public static String constructGroupUrl(String domain, String appContext, MediaGroup group, int mgid,
			MessageSource messageSource) {
		// Spring's MessageSource throws NoSuchMessageException here when the key is missing, since
		// no default message is given.
		String page = messageSource.getMessage(MessageManager.MessageKeys.VIEW_GROUP_URL.getValue(), null, null);
		if (group != null) {
			// group takes precedence over mgid. With no group and an mgid of 0 or less, the result
			// is null.
			return domain + appContext + page + "/" + group.getId();
		} else if (mgid > 0) {
			return domain + appContext + page + "/" + String.valueOf(mgid);
		} else {
			return null;
		}
	}

	public static String constructMediaGroupsTotalUrl(String domain, String appContext, MessageSource messageSource) {

		String page = messageSource.getMessage(MessageManager.MessageKeys.VIEW_TOTAL_GROUPS_URL.getValue(), null,
				null);
		return domain + appContext + page;
	}

	public static String constructMediaGroupsUrl(String domain, String appContext, String view) {
		return domain + appContext + view;
	}

	public static String constructPresentationsUrl(String domain, String appContext, String view) {
		return domain + appContext + view;
	}

	public static String constructPresentationTotalUrl(String domain, String appContext, MessageSource messageSource) {
		String page = messageSource.getMessage(MessageManager.MessageKeys.VIEW_TOTAL_PRESENTATIONS_URL.getValue(),
				null, null);
		return domain + appContext + page;
	}

	public static String constructHomePageUrl(String domain, String appContext, MessageSource messageSource) {

		return domain + appContext
				+ messageSource.getMessage(MessageManager.MessageKeys.VIEW_HOME_URL.getValue(), null, null);
	}

	public static String constructMediaCollectionHomePageUrl(String domain, String appContext, Object value,
			MessageSource messageSource) {

		StringBuilder sb = new StringBuilder();
		sb.append(domain);
		sb.append(appContext);
		sb.append(messageSource.getMessage(MessageKeys.MEDIA_COLLECTION_HOMEPAGE_URL.getValue(), null, null));

		// Any other value, null included, yields the collection home page with no name appended.
		if (value instanceof MediaCollection) {
			sb.append(((MediaCollection) value).getAbbreviatedName());
		}

		return sb.toString();

	}

	public static String constructMediaCollectionUrl(String domain, String appContext, Object value,
			MessageSource messageSource) {

		// value must be a MediaCollection, or the cast throws ClassCastException. The numeric id
		// is used when the abbreviated name is null or empty.
		MediaCollection mc = (MediaCollection) value;
		String mcid = mc.getAbbreviatedName();
		if (StringUtils.isEmpty(mcid)) mcid = String.valueOf(mc.getId());
		return domain + appContext
				+ messageSource.getMessage(MessageManager.MessageKeys.VIEW_MEDIA_COLLECTION_URL.getValue(), null, null)
				+ "/" + mcid;
	}

	public static String constructPresentationExportUrl(String domain, String appContext, int pid, String format,
			MessageSource messageSource) {
		if (pid > 0) {
			String page = messageSource.getMessage(MessageManager.MessageKeys.EXPORT_PRESENTATION_URL.getValue(),
					null, null);
			String url = UrlUtils.appendParameter(domain + appContext + page, "pid", pid);
			url = UrlUtils.appendParameter(url, "format", format);
			return url;
		}

		return null;
	}

	public static String constructPresentationUrl(String domain, String appContext, int pid, Presentation presentation,
			MessageSource messageSource) {
		// presentation only decides whether a URL is built; the URL always uses pid. A
		// presentation with pid 0 gives a URL ending in "0?sipc=1". No slash is added before pid,
		// unlike the group URLs.
		if (presentation != null || pid > 0) {
			String page = messageSource.getMessage(MessageManager.MessageKeys.VIEW_PRESENTATION_URL.getValue(), null,
					null);
			return domain + appContext + page + pid + "?sipc=1";
		}

		return null;
	}

	public static String constructLoginUrl(String domain, String appContext, String view) {
		return domain + appContext + view;
	}

	public static String constructPrintFriendlyUrl(HttpServletRequest request) {
		String rawUrl = request.getRequestURL().toString();

		String url = UrlUtils.appendParameters(rawUrl, request, null);
		return UrlUtils.appendParameter(url, ParameterManager.ParamNames.printerFriendly.toString(), "1");
	}

	/**
	 * Construct URL to the slide show view for a certain media group or search query if one is available
	 * 
	 * @param group
	 * @param query
	 * @return
	 */
	public static String constructSlideShowUrl(String domain, String appContext, MediaGroup group, String query,
			int mgid, MessageSource messageSource) {
		String page;
		// Precedence is group, then mgid, then query. With none of them the result is null.
		if (group != null) {
			page = messageSource.getMessage(MessageManager.MessageKeys.VIEW_SLIDESHOW_GROUP_URL.getValue(), null, null);
			return domain + appContext + page + "/" + group.getId();
		} else if (mgid > 0) {
			page = messageSource.getMessage(MessageManager.MessageKeys.VIEW_SLIDESHOW_GROUP_URL.getValue(), null, null);
			return domain + appContext + page + "/" + mgid;
		} else if (!StringUtils.isEmpty(query)) {
			page = messageSource.getMessage(MessageManager.MessageKeys.VIEW_SLIDESHOW_SEARCH_URL.getValue(), null,
					null);
			return UrlUtils.appendParameter(domain + appContext + page, "q", query);
		} else {
			return null;
		}
	}

	/**
	 * The directory comes from the first of these that applies: an explicit directory, the
	 * contentType enum, or a guess from the url suffix. url is always appended last. An empty
	 * directory string still counts as given. For contentType "css" and url "main.css" the result
	 * is the CSS root directory message followed by "main.css".
	 */
	public static String constructStaticUrl(boolean includeDomain, String directory, String contentType, String url,
			HttpServletRequest request) {

		String returnUrl = "";

		// prepend the web application root
		if (includeDomain) {
			returnUrl = returnUrl + ParameterManager.getWebAppContext(request);
		}

		if (directory != null) returnUrl = returnUrl + directory;
		else if (contentType != null) {
			// contentType is upper-cased, so "js" and "JS" both match. Any other name makes
			// valueOf throw IllegalArgumentException.
			returnUrl = returnUrl + ContentTypes.valueOf(contentType.toUpperCase()).getDirectory(request);
		} else returnUrl = returnUrl + parseUrl(url, request);

		returnUrl = returnUrl + url;

		return returnUrl;
	}

	private static String parseUrl(String url, HttpServletRequest request) {
		// Suffixes are compared case-sensitively. Only .js, .css, .jpg and .gif map to a
		// directory; anything else, such as .png, gets none.
		if (url.endsWith(".js")) return MessageManager.getMessage(MessageKeys.JS_ROOT_DIRECTORY, request);
		else if (url.endsWith(".css")) return MessageManager.getMessage(MessageKeys.CSS_ROOT_DIRECTORY, request);
		else if (url.endsWith(".jpg") || url.endsWith(".gif"))
			return MessageManager.getMessage(MessageKeys.IMAGES_ROOT_DIRECTORY, request);
		return "";
	}

	public static String constructThumbnailUrl(String url, String resolution, String pageSize,
			HttpServletRequest request) {
		url = UrlUtils.appendParameters(url, request, new String[] { "res", "pgs" });
		url = UrlUtils.appendParameter(url, "res", resolution);
		url = UrlUtils.appendParameter(url, "pgs", pageSize);
		return url;
	}

	/**
	 * Construct the thumbnail url that will be sent to the browser
	 * 
	 * @param domain
	 * @param appContext
	 * @param messageSource
	 * @param url
	 * @param request
	 * @return
	 */
	public static String constructCurrentThumbnailUrl(String domain, String appContext, MessageSource messageSource,
			String url, HttpServletRequest request) {
		return domain + url;
	}

	/**
	 * Construct the full URL to the Browse All view for this Insight installation
	 * 
	 * @param domain
	 * @param appContext
	 * @return
	 */
	public static String constructBrowseAllUrl(String domain, String appContext, MessageSource messageSource) {

		String url = domain + appContext;
		url += messageSource.getMessage(MessageManager.MessageKeys.VIEW_ALL_URL.getValue(), null, null);
		return url;

	}

	public static String constructBrowseAllUrl(String domain, String appContext, String view) {

		return domain + appContext + view;

	}

	/**
	 * Construct the full URL to the detail page for a particular media item
	 * 
	 * @param domain
	 * @param appContext
	 * @param messageSource
	 * @param mediaId
	 * @return
	 */
	public static String constructDetailUrl(String domain, String appContext, MessageSource messageSource,
			String mediaId) {

		String url = domain + appContext;
		url += messageSource.getMessage(MessageManager.MessageKeys.VIEW_DETAIL_URL.getValue(), null, null);
		url += "/" + mediaId;

		return url;
	}

	public static String constructDetailUrl(String domain, String appContext, String view, String id) {
		String url = domain + appContext;
		url += view;
		url += "/" + id;

		return url;

	}

	public static String constructW4Url(String domain, String appContext, String type, String value, String view,
			boolean firstValue) {
		String newValue = "";
		if (firstValue) newValue = domain + appContext + view;
		// Only spaces become '+' and nothing else is encoded, so a '/' in the value adds a path
		// segment. For example, "Art Deco" under type "WHAT" gives "/what/Art+Deco".
		newValue += "/" + type.toLowerCase() + "/" + value.replace(" ", "+");
		return newValue;
	}

	public static String set4W(String w) {
		return "/" + w.replace(" ", "+");
	}

	public static String constructW4ComboUrl(String domain, String appContext, List<Facet> facet, String view) {

		String entireUrl = "";
		boolean firstValue = true;
		// Only the first facet carries domain, appContext and view; later facets add just
		// "/type/value". An empty list returns "" with no base.
		for (int i = 0; i < facet.size(); i++) {
			if (i > 0) firstValue = false;
			entireUrl += constructW4Url(domain, appContext, facet.get(i).getType().toString(), facet.get(i).getValue(),
					view, firstValue);
		}

		return entireUrl;
	}

	/**
	 * Construct the full URL to the Browse by Category view for this Insight installation
	 * 
	 * @param domain
	 * @param appContext
	 * @return
	 */
	public static String constructBrowseByCategoryUrl(String domain, String appContext, MessageSource messageSource) {

		String url = domain + appContext;
		url += messageSource.getMessage(MessageManager.MessageKeys.BROWSE_BY_CATEGORY_URL.getValue(), null, null);
		return url;

	}

	/**
	 * Construct the full URL to the Browse by Title view for this Insight installation
	 * 
	 * @param domain
	 * @param appContext
	 * @return
	 */
	public static String constructBrowseByTitleUrl(String domain, String appContext, MessageSource messageSource,
			Object value) {

		String url = domain + appContext;
		url += messageSource.getMessage(MessageManager.MessageKeys.BROWSE_BY_TITLE_URL.getValue(), null, null);
		url += "/" + value;
		return url;

	}

	/**
	 * Construct the full URL to the Advanced Search view for this Insight installation
	 * 
	 * @param domain
	 * @param appContext
	 * @return
	 */
	public static String constructAdvancedSearchUrl(String domain, String appContext, MessageSource messageSource) {

		String url = domain + appContext;
		url += messageSource.getMessage(MessageManager.MessageKeys.ADVANCED_SEARCH_URL.getValue(), null, null);
		return url;

	}

	public static String constructW4UrlConverter(String domain, String appContext, String page,
			ArrayList<String> who, ArrayList<String> what, ArrayList<String> where, ArrayList<String> when,
			String collection, String outputString) {
		String url;
		// A null collection drops the segment, but an empty string still adds "/".
		// constructW4UrlAdder instead treats a blank collection as absent.
		if (collection == null) collection = "";
		else collection = collection + "/";
		url = domain + appContext + page + "/" + collection + outputString;
		return url;
	}

	public static String constructW4UrlParser(String domain, String appContext, String page, String who, String what,
			String where, String when) {

		String args = "", url;

		// A value of exactly "/" marks that facet as absent. Other values are appended after their
		// label as given, so they must start with "/", for example who "/x" gives "/who/x".
		if (!who.equals("/")) {
			args += "/who" + who;
		}
		if (!what.equals("/")) {
			args += "/what" + what;
		}
		if (!where.equals("/")) {
			args += "/where" + where;
		}
		if (!when.equals("/")) {
			args += "/when" + when;
		}

		url = domain + appContext + page + args;
		return url;
	}

	public static String constructW4UrlAdder(String domain, String appContext, String page, String collection,
			String output, String params) {
		if (StringUtils.isBlank(collection)) {
			collection = "";
		} else{
			collection = collection + "/";
		}
		return domain + appContext + page + "/" + collection + output + params;
	}
	
	/**
	 * Create main browse by who, what, when, or where URL.
	 * 
	 * @param domain
	 * @param appContext
	 * @param messageSource
	 * @param type
	 * @param value
	 * @return
	 */
	public static String constructBrowseByTitleW4Url(String domain, String appContext, MessageSource messageSource,
			String type, String value) {

		// URL encode the value.
		try {
			// URLEncoder applies form encoding, so spaces become '+' and '/' becomes %2F. UTF-8 is
			// always supported by the JVM, so the catch is not reached in practice.
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// very unlikely
		}

		String url = domain + appContext;
		url += messageSource.getMessage(MessageManager.MessageKeys.VIEW_ALL_URL.getValue(), null, null);
		url += "/" + type.toLowerCase() + "/" + value;
		return url;

	}

	/**
	 * LunaMedia Ids have the following form:
	 * [PREFIX]-[SELMEVIA_ID]-[COLLECTION_ID]-[COLLECTION_ITEM_ID]-[IMAGE_ID]
	 * 
	 * If an image id in the correct format is sent into this method, we will return the objectid
	 * 
	 * @param id
	 * @return
	 */
	public static int getObjectIdFromLunaMediaId(String id) {
		int objectId = -1;

		if (isValidLunaMediaIdFormat(id)) {
			String[] split = id.split("-");
			// Index 3 is the collection item id, so "A-B-C-42-7" gives 42. A non-numeric part
			// gives -1, the same as an invalid id.
			objectId = NumberUtils.toInt(split[3], -1);
		}

		return objectId;
	}

	/**
	 * LunaMedia Ids have the following form:
	 * [PREFIX]-[SELMEVIA_ID]-[COLLECTION_ID]-[COLLECTION_ITEM_ID]-[IMAGE_ID]
	 * 
	 * If an image id in the correct format is sent into this method, we will return the mediaId
	 * 
	 * @param id
	 * @return
	 */
	public static int getMediaIdFromLunaMediaId(String id) {
		int mediaId = -1;

		if (isValidLunaMediaIdFormat(id)) {
			// The last part is the image id, so "A-B-C-42-7" gives 7.
			mediaId = NumberUtils.toInt(id.substring(id.lastIndexOf('-') + 1), -1);
		}

		return mediaId;
	}

	/**
	 * LunaMedia Ids have the following form:
	 * [PREFIX]-[SELMEVIA_ID]-[COLLECTION_ID]-[COLLECTION_ITEM_ID]-[IMAGE_ID]
	 * 
	 * If an image id in the correct format is sent into this method, we will return the collectionid, i.e.
	 * "[PREFIX]-[SELMEVIA_ID]-[COLLECTION_ID]"
	 * 
	 * @param id
	 * @return
	 */
	public static String getCollectionIdFromLunaMediaId(String id) {
		String collectionId = "";

		if (isValidLunaMediaIdFormat(id)) {
			String[] split = id.split("-");
			// "A-B-C-42-7" gives "A-B-C". An invalid id leaves the empty string.
			collectionId = split[0] + "-" + split[1] + "-" + split[2];
		}

		return collectionId;
	}

	/**
	 * Extract the collection id from the media id
	 * 
	 * @param media
	 * @return
	 */
	public static String getCollectionIdFromLunaMedia(LunaMedia media) {
		String collectionId = "";

		if (media != null) {
			collectionId = getCollectionIdFromLunaMediaId(media.getId());
		}

		return collectionId;
	}

	/**
	 * Method returns true if the image Id is in the valid format.
	 * 
	 * @param id
	 * @return
	 */
	public static boolean isValidLunaMediaIdFormat(String id) {
		boolean valid = false;

		if (StringUtils.isNotEmpty(id)) {
			// String.split drops trailing empty strings, so "A-B-C-D-" has four parts and fails,
			// while "A--C-D-E" has five and passes. Only the count is checked; the parts need not
			// be numeric.
			String[] split = id.split("-");
			if (split.length == 5) {
				valid = true;
			}
		}

		return valid;
	}
}
