/*
 * Prints an absolute presentation export link built from a presentation id and a format. setValue
 * accepts a Presentation or an Integer. InsightUtils combines the id and format with the request
 * origin, the application context and the message source.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.utils.InsightUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContext;

public class PresentationExportURL extends BaseURLTag {

	/**
	 * -1 is the id until setValue gives a Presentation or an Integer.
	 */
	protected int pid = -1;

	protected Presentation presentation = null;
	
	/**
	 * Used when the tag does not set a format.
	 */
	protected String format = "ppt";

	@Override
	protected String constructUrl() {
		String appContext = getApplicationContext();
		HttpServletRequest request = getRequest();
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
		
		RequestContext rc = (RequestContext)request.getAttribute("rc");
		WebApplicationContext wac = rc.getWebApplicationContext();
		MessageSource ms = (MessageSource) wac.getBean("messageSource");
		
		// Only the numeric id reaches InsightUtils, so a Presentation value counts only through
		// its getId.
		return InsightUtils.constructPresentationExportUrl(domain, appContext, pid, format, ms);
	}

	/**
	 * A Presentation sets both fields and an Integer sets only pid. Null or any other type,
	 * including a numeric String, changes nothing.
	 */
	public void setValue(Object value) {
		if (value instanceof Presentation) {
			this.presentation = (Presentation) value;
			this.pid = presentation.getId();
		} else if (value instanceof Integer) {
			this.pid = ((Integer) value).intValue();
		}
	}
	
	public void setFormat(String format) {
		this.format = format;
	}

}
