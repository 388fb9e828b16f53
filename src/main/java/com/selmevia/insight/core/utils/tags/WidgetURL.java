/*
 * Tag that produces either a widget-creator link or a widget link for the current page, chosen by
 * the destination attribute. Both paths start from ParameterManager.getPageContext and classify
 * the page with getWidgetType. That method matches the page against the message-resolved URL
 * patterns grouped in WidgetableUrls. The type travels as the widgetType parameter along with q.
 * The widget link also carries sort and os, res and pgs for thumbnails, and widgetFormat.
 * resetFields nulls format and destination.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.UrlUtils;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.util.Arrays;
import java.util.List;

public class WidgetURL extends BaseURLTag {
	
	protected String format;
	protected String destination;
	
	// Urls where you want the widget button to render
	private enum WidgetableUrls {
		
		/**
		 * Each constant lists the message keys whose resolved text marks a page of that type;
		 * getWidgetType returns the constant's name, so renaming a constant changes the widgetType
		 * value sent in URLs.
		 */
		thumbnail( new MessageManager.MessageKeys[] { MessageManager.MessageKeys.VIEW_ALL_URL, 
				                       MessageManager.MessageKeys.VIEW_GROUP_URL, 
				                       MessageManager.MessageKeys.VIEW_SEARCH_URL, 
				                       MessageManager.MessageKeys.VIEW_MEDIA_COLLECTION_URL }),
		
		detail( new MessageManager.MessageKeys[] { MessageManager.MessageKeys.VIEW_DETAIL_URL }),
		
		slideshow(new MessageManager.MessageKeys[] { MessageManager.MessageKeys.VIEW_SLIDESHOW_GROUP_URL, 
				                      MessageManager.MessageKeys.VIEW_SLIDESHOW_SEARCH_URL,
				                      MessageManager.MessageKeys.VIEW_SLIDESHOW_COLLECTION_URL }),
		
		presentation(new MessageManager.MessageKeys[] { MessageManager.MessageKeys.VIEW_PRESENTATION_URL }),
		
		workspace(new MessageManager.MessageKeys[] { MessageManager.MessageKeys.WORKSPACE_URL });
		
		private List<MessageManager.MessageKeys> widgetableUrls;
		
		WidgetableUrls(MessageManager.MessageKeys[] urls) {
			widgetableUrls = Arrays.asList(urls);
		}
		
		public List<MessageManager.MessageKeys> getUrls() {
			return widgetableUrls;
		}
		
	}
	
	@Override
	protected String constructUrl() { 
		// Only the exact string "creator" selects the creator link; null or any other value builds
		// the widget link.
		if (destination != null && destination.equals("creator")) {
			return constructWidgetCreatorUrl();
		}
		return constructWidgetUrl();
	}
	
	private String constructWidgetCreatorUrl() {
		String returnUrl = ParameterManager.getPageContext(getRequest());
		String widgetType = getWidgetType(returnUrl);
		// A page that matches no widgetable URL yields an empty string instead of a creator link.
		if ( widgetType != null ) {
			returnUrl = UrlUtils.appendParameter(returnUrl, "widgetType", widgetType); 
			// widgetType is appended before the prefix is added, so the servlet context and
			// "/widget" go in front of the page path; for example, context /app and page /p give
			// /app/widget/p followed by the widgetType parameter.
			returnUrl = getServletContext() + "/widget" + returnUrl;
			returnUrl = UrlUtils.appendParameter(returnUrl, "q", getRequest().getParameter("q"));
			returnUrl = UrlUtils.appendParameter(returnUrl, "embedded", "true");
			return returnUrl;
		} else {
			return "";
		}
	}
	
	private String constructWidgetUrl() {
		// servlet context
		String returnUrl = getServletContext();
		
		String pageContext = ParameterManager.getPageContext(getRequest());
		if (pageContext.indexOf("/widget/") > -1) {
			// Everything before and including "/widget" is dropped, for example /widget/view/all
			// becomes /view/all, so a page already under the widget path maps back to the plain
			// page.
			returnUrl += pageContext.substring(pageContext.indexOf("/widget/") + 7); // + 7 drops "/widget" and keeps the trailing slash
		} else {
			returnUrl += pageContext;
		}
		
		if (destination != null && destination.equals("external") ) {
			// For external links, fromWidgetCreator is removed before the type is worked out and
			// the other parameters are appended.
			returnUrl = UrlUtils.stripParameters(returnUrl, new String[] { "fromWidgetCreator" });
		}
		
		// Can be null here, because this path has no early return like the creator path.
		String widgetType = getWidgetType(returnUrl);
		
		returnUrl = UrlUtils.appendParameter(returnUrl, "widgetType", widgetType);
		returnUrl = UrlUtils.appendParameter(returnUrl, "q", getRequest().getParameter("q"));
		returnUrl = UrlUtils.appendParameter(returnUrl, "sort", getRequest().getParameter("sort"));
		returnUrl = UrlUtils.appendParameter(returnUrl, "os", getRequest().getParameter("os"));
		
		if ("thumbnail".equals(widgetType)) {
			// res and pgs are added only for thumbnail widgets, taking the request parameter when
			// present and otherwise the session value.
			String resValue = ParameterManager.getResolutionSize(getRequest()) != null ? ParameterManager.getResolutionSize(getRequest()) : SessionManager.getResolutionSize(getRequest()).toString();
			String pgsValue = ParameterManager.getPageSize(getRequest()) != null ? ParameterManager.getPageSize(getRequest()) : SessionManager.getPageSize(getRequest()).toString();
			returnUrl = UrlUtils.appendParameter(returnUrl, "res", resValue);
			returnUrl = UrlUtils.appendParameter(returnUrl, "pgs", pgsValue);
		}
		
		if (format == null) {
			return UrlUtils.appendParameter(returnUrl,"widgetFormat", MessageManager.getMessage(MessageManager.MessageKeys.WIDGET_DEFAULT_OUTPUT_FORMAT, getRequest()));
		} else {
			return UrlUtils.appendParameter(returnUrl,"widgetFormat", format);
		}
		
	}

	private String getWidgetType(String url) {
		
		
		for( WidgetableUrls w : WidgetableUrls.values()){
			for( MessageManager.MessageKeys m : w.getUrls()){
				// Returns the first match in enum declaration order, then in key order. Matching
				// is substring containment. A URL containing "/widget/" never matches any key, so
				// this method returns null for it.
				if ( !url.contains("/widget/") && url.contains(MessageManager.getMessage(m,  getRequest()))){
					return w.name();
				}
			}
		}

		return null;
	}
	
	@Override
	protected void resetFields() {
		format = null;
		destination = null;
	}
	
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
}
