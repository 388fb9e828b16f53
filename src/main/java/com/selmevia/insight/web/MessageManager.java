/*
 * Resolves localized texts and configured link strings for the web layer from a Spring message
 * source. Callers pick a constant of the nested MessageKeys enum, which carries the bundle key.
 * The request-based getMessage overloads turn their arguments into an Object array, fetch the web
 * application context through the session's servlet context, and resolve the key with the
 * request's locale. A separate overload takes an explicit MessageSource and locale for code that
 * has no request.
 */
package com.selmevia.insight.web;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class MessageManager {
	
	/**
	 * getMessage resolves the key string that each constant carries. Renaming a constant is
	 * harmless, but its string must match a key defined in the message bundle.
	 */
	public enum MessageKeys {
		APPLICATION_CONTEXT("app.url.context"), 
		JS_ROOT_DIRECTORY("app.url.js.root.directory"), 
		CSS_ROOT_DIRECTORY("app.url.css.root.directory"), 
		IMAGES_ROOT_DIRECTORY("app.url.images.root.directory"), 
		HELP_ROOT_DIRECTORY("app.url.help.root.directory"), 
		LOGIN_URL("link.login.url"),
		MAINTENANCE_URL("link.maintenance.url"),
		VIEW_HOME_URL("link.home.url"),
		VIEW_ALL_URL("link.view.all.url"),
		VIEW_SEARCH_URL("link.view.search.url"),
		VIEW_MEDIA_COLLECTION_URL("link.view.collection.url"),
		VIEW_GROUP_URL("link.view.group.url"),
		VIEW_TOTAL_GROUPS_URL("link.view.group.all.url"),
		VIEW_TOTAL_PRESENTATIONS_URL("link.view.presentation.all.url"),
		VIEW_DETAIL_URL("link.view.detail.url"),
		VIEW_SLIDESHOW_COLLECTION_URL("link.slideShow.collection.url"),
		VIEW_SLIDESHOW_GROUP_URL("link.slideShow.group.url"),
		VIEW_SLIDESHOW_SEARCH_URL("link.slideShow.search.url"),
		VIEW_PRESENTATION_URL("link.slideShow.presentation.url"),
		WORKSPACE_URL("link.workspace.url"),
		MEDIA_COLLECTION_HOMEPAGE_URL("link.collections.url"),
		PASSWORD_REQUIRED_URL("link.mediaGroup.password.request.url"),
		PRESENTATION_PASSWORD_REQUIRED_URL("link.slideShow.password.request.url"),
		BROWSE_BY_CATEGORY_URL("link.browseByCategory.url"),
		BROWSE_BY_TITLE_URL("link.browseByTitle.url"),
		ADVANCED_SEARCH_URL("link.search.url"),
		USER_SETTINGS_URL("link.user.setttings.url"),
		COMMON_UNKNOW_OR_INSUFFICIENT_PRIVILEGE("common.unknow.or.insufficient.privilege"),
		GROUPS_TITLE("group.thumbnailView.title"),
		GROUPS_DEFAULT_TITLE("group.thumbnailView.default.title"),
		GROUPS_MOVE_MEDIA_FAILED("mediaGroups.organize.moveMedia.failed"),
		GROUPS_MOVE_MEDIA_SUCCESS("mediaGroups.organize.moveMedia.success"),
		GROUP_NOT_FOUND("common.group.not.found"),
		GROUP_NO_MEDIA_FOUND_ERROR("group.thumbnailView.no.media.found"),
		GROUPS_PAGE("link.groups.url"),
		GROUP_INVALID_PASSWORD("mediaGroups.invalid.password"),
		
		BROWSE_ALL_TITLE("thumbnailView.browse.all.title"),
		INVALID_QUERY_ERROR("thumbnailView.invalid.query"),
		NO_MEDIA_FOUND_ERROR("thumbnailView.no.media.found"),
		NEXT("paged.results.next"),
		DEFAULT_DESCRIPTION("paged.results.default.description"),
		
		SAVE_SLIDE_FAILED("common.save.slide.failed"),
		SAVE_SLIDE_SUCCESS("common.save.slide.success"),
		NO_WORKING_PRESENTATION_SET("common.no.working.presentation.set"),
		INVALID_SLIDE_IMAGE("common.invalid.slide.image"),
		UPDATE_SLIDE_IMAGE("common.update.slide.image"),
		
		IMAGE_NOT_FOUND("common.added.image.not.found"),
		IMAGE_INSUFFICIENT_PRIVILEGE("common.added.image.insufficient.privilege"),
		IMAGE_FORMAT_NOT_SUPPORTED("common.added.image.format.not.supported"),
		ADDED_IMAGE_SUCCESSFULLY("common.added.image.success"),
		ADDED_IMAGE_FAILED("common.added.image.failed"),
		ADDED_IMAGE_FAILED_NO_DEFAULT_GROUP("common.added.image.failed.noDefaultGroup"),
		ADDED_IMAGE_FAILED_NOSAVE_TODATABASE("common.added.image.failed.noSave.toDatabase"),
		ADDED_IMAGE_FAILED_NOSAVE_TOGROUP("common.added.image.failed.noSave.toGroup"),
		
		EXPORT_GROUP_URL("link.groups.export.url"),
		EXPORT_DETAIL_URL("link.view.detail.export.url"),
		EXPORT_SEARCH_URL("link.view.search.export.url"),
		EXPORT_PRESENTATION_URL("link.presentations.export.url"),
		
		WIDGET_LINK_TEXT("link.widgets.create"),
		WIDGET_LINK_TITLE("link.widgets.create.title"),
		WIDGET_DEFAULT_OUTPUT_FORMAT("widgetCreator.default.output.format"),
		
		REGISTER_USERNAME_UNAVALIABLE("register.username.unavailable"),
		REGISTER_PASSWORD_CONFIRM_MISMATCH("register.password.confirm.mismatch"),
		
		PRESENTATIONS_PAGE("link.presentations.url"),
		PRESENTATION_CLONE_DISPLAY_NAME_PREFIX("presentations.clone.displayName.prefix"),
		PRESENTATION_FIRST_SLIDE_DISPLAY_NAME("presentations.create.first.slide.display.name"),
		PRESENTATION_INVALID_PASSWORD("presentations.invalid.password");
		
		private String messageKey;
		
		private MessageKeys(String in) {
			messageKey = in;
		}
		
		public String getValue() {
			return messageKey;
		}
	}
	
	/**
	 * Looks up the context again on every call rather than caching it. Spring's getMessage throws
	 * NoSuchMessageException when the key cannot be resolved for the locale, and it substitutes
	 * the args into the message's {0}, {1} placeholders.
	 */
	public static String getMessage(MessageKeys messageKey, Object[] args, HttpServletRequest request) {
		return getXmlWebApplicationContext(request).getMessage(messageKey.getValue(), args, request.getLocale());
	}

	/**
	 * Supplies an empty argument array for keys whose messages have no placeholders.
	 */
	public static String getMessage(MessageKeys messageKey, HttpServletRequest request) {
		return getMessage(messageKey, new Object[] {}, request);
	}

	/**
	 * Wraps the single argument as placeholder {0}. For example, PagedResults passes a page number
	 * here, so page 3 fills {0} with 3.
	 */
	public static String getMessage(MessageKeys messageKey, Object arg, HttpServletRequest request) {
		return getMessage(messageKey, new Object[] {arg}, request);
	}
	
	/**
	 * Serves callers outside a request. A null locale falls back to the JVM default locale,
	 * whereas the request overloads always use the request's locale.
	 */
	public static String getMessage(MessageKeys messageKey, Object[] args, MessageSource messageSource, Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return messageSource.getMessage(messageKey.getValue(), args, locale);
	}

	/**
	 * Reads the attribute under which Spring's FrameworkServlet publishes the context of a servlet
	 * named insight, so that servlet must be initialized first. getSession() creates a session
	 * when none exists. A missing attribute yields null, which makes the request-based getMessage
	 * overloads fail with a NullPointerException.
	 */
	public static XmlWebApplicationContext getXmlWebApplicationContext(HttpServletRequest request) {
		return (XmlWebApplicationContext) request.getSession().getServletContext().getAttribute("org.springframework.web.servlet.FrameworkServlet.CONTEXT.insight");
	}
}
