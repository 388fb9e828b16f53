/*
 * Tag that builds a slide-show link from a media group, a numeric id or a query string given
 * through setValue. It adds the request's scheme-and-host prefix, the servlet context and the
 * Spring message source, and InsightUtils.constructSlideShowUrl puts the link together.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.utils.InsightUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContext;

public class SlideShowURL extends BaseURLTag {
	protected MediaGroup group = null;
	protected String query = null;
	protected int mgid = -1;

	@Override
	protected String constructUrl() {
		// servlet context
		String appContext = getApplicationContext();

		// domain (full URL)
		HttpServletRequest request = getRequest();
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
		
		// message source from the web application context
		RequestContext rc = (RequestContext)request.getAttribute("rc");
		// The page must have exposed a Spring RequestContext as the "rc" request attribute,
		// because the message source bean is looked up through it.
		WebApplicationContext wac = rc.getWebApplicationContext();
		MessageSource ms = (MessageSource)wac.getBean("messageSource");
		
		return InsightUtils.constructSlideShowUrl(domain, appContext, group, query, mgid, ms);
	}

	/**
	 * Dispatches on runtime type. A MediaGroup sets both group and mgid, an Integer sets only
	 * mgid, and a String sets only query. Null or any other type leaves all three fields as they
	 * were.
	 */
	public void setValue(Object value) {
		if (value instanceof MediaGroup) {
			group = (MediaGroup)value;
			mgid = group.getId();
		} else if (value instanceof Integer) {
			mgid = ((Integer)value).intValue();
		} else if (value instanceof String) {
			query = (String)value;
		}
	}
}
