/*
 * Prints an absolute media-group link. setValue accepts a MediaGroup, an Integer or a numeric
 * String and reduces it to a group id. InsightUtils receives both the group object and the id,
 * with the request origin, the application context and the message source.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.utils.InsightUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContext;

public class GroupURL extends BaseURLTag {

	private MediaGroup group = null;

	/**
	 * -1 is the id when none has been set or a string could not be parsed.
	 */
	private int mgid = -1;

	@Override
	protected String constructUrl() {
		String appContext = getApplicationContext();
		HttpServletRequest request = getRequest();
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
		
		RequestContext rc = (RequestContext)request.getAttribute("rc");
		WebApplicationContext wac = rc.getWebApplicationContext();
		MessageSource ms = (MessageSource) wac.getBean("messageSource");
		
		return InsightUtils.constructGroupUrl(domain, appContext, group,
				mgid, ms);
	}

	/**
	 * A MediaGroup sets both fields. An Integer or String sets only mgid, so a group from an
	 * earlier call stays. Null or other types leave both unchanged.
	 */
	public void setValue(Object value) {
		if (value instanceof MediaGroup) {
			this.group = (MediaGroup) value;
			this.mgid = group.getId();
		} else if (value instanceof Integer) {
			this.mgid = ((Integer) value).intValue();
		} else if (value instanceof String) {
			String idString = (String) value;
			try {
				// "42" gives 42. "abc", "" or an overflowing number make parseInt throw, and the
				// catch sets -1.
				this.mgid = Integer.parseInt(idString);
			} catch (Exception e) {
				this.mgid = -1;
			}
		}
	}
}
