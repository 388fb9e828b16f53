/*
 * Prints a thumbnail link for the url attribute. The current request's parameters are first merged
 * into that url, apart from five widget parameters. InsightUtils then builds the final URL from
 * the request origin, the application context, the message source and the request itself.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.core.utils.UrlUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContext;

public class CurrentThumbnailURL extends BaseURLTag {
	
	protected String url;

	public void setValue(String value) {
		this.url = value;
	}

	protected String constructUrl() {
		String appContext = getApplicationContext();
		HttpServletRequest request = getRequest();
		// The origin is everything in the request URL before the request URI begins.
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
		
		RequestContext rc = (RequestContext)request.getAttribute("rc");
		WebApplicationContext wac = rc.getWebApplicationContext();
		MessageSource ms = (MessageSource) wac.getBean("messageSource");

		// The merged URL is stored back in the field, and resetFields clears it at end-tag.
		// Without that, a reused instance would merge parameters into an already merged URL.
		url = UrlUtils.appendParameters(
				url, 
				this.getRequest(),
				new String[]{"widgetType","embedded","controls","widgetFormat","fromWidgetCreator"});
		
		return InsightUtils.constructCurrentThumbnailUrl(domain, appContext, ms, url, request);
	}

	/**
	 * Runs from the base doEndTag, so each use of the tag must supply its value again.
	 */
	protected void resetFields() {
		url = null;
	}

}
