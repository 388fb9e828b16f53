/*
 * Prints an absolute browse-by-title link. The value set on the tag is passed on unchanged,
 * together with the request origin, the application context and the message source.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.InsightUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContext;

public class BrowseByTitleURL extends BaseURLTag {

	/**
	 * Holds whatever object setValue received. It is null until then, and resetFields is not
	 * overridden, so the instance keeps it after the tag ends.
	 */
	private Object value;

	@Override
	protected String constructUrl() {
		String appContext = getApplicationContext();
		HttpServletRequest request = getRequest();
		// Request URL up to the start of the request URI, so only scheme, host and port remain.
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
		
		RequestContext rc = (RequestContext)request.getAttribute("rc");
		WebApplicationContext wac = rc.getWebApplicationContext();
		MessageSource ms = (MessageSource) wac.getBean("messageSource");
		
		return InsightUtils.constructBrowseByTitleUrl(domain, appContext, ms, value);
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
