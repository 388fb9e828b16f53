/*
 * Prints an absolute media-collection link. The value attribute is forwarded unchanged, of any
 * type, to InsightUtils with the request origin, the application context and the message source.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.InsightUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContext;

/**
 * Helper taglib for retrieving a media collections URL in the correct form.
 * 
 */
public class MediaCollectionURL extends BaseURLTag {

	/**
	 * Passed on as set. Nothing in this class converts or checks it.
	 */
	protected Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	
	protected String constructUrl() {
		HttpServletRequest request = getRequest();
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
		
		RequestContext rc = (RequestContext)request.getAttribute("rc");
		WebApplicationContext wac = rc.getWebApplicationContext();
		MessageSource ms = (MessageSource) wac.getBean("messageSource");
		
		// The application context is fetched inline here, and value precedes the message source.
		return InsightUtils.constructMediaCollectionUrl(domain, getApplicationContext(), value, ms);
	}

}
