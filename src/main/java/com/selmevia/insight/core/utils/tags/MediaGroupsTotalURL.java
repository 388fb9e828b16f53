/*
 * Prints the absolute link to the list of all media groups, built by InsightUtils from the request
 * origin, the application context and the message source.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.InsightUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContext;

/**
 * This Taglib gets the URL for All Media Groups
 * 
 */
public class MediaGroupsTotalURL extends BaseURLTag {

	@Override
	protected String constructUrl() {
		
		String appContext = getApplicationContext();
		HttpServletRequest request = getRequest();
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
		
		RequestContext rc = (RequestContext)request.getAttribute("rc");
		WebApplicationContext wac = rc.getWebApplicationContext();
		// The bean named messageSource is assumed to implement MessageSource.
		MessageSource ms = (MessageSource) wac.getBean("messageSource");
		
		return InsightUtils.constructMediaGroupsTotalUrl(domain, appContext, ms);
	}

}
