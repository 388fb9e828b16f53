/*
 * Prints an absolute title-browse link that also carries a type and a value. Both string
 * attributes go unchanged to InsightUtils.constructBrowseByTitleW4Url, with the request origin,
 * the application context and the message source.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.InsightUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContext;

/**
 * See {@link InsightUtils#constructBrowseByTitleW4Url(String, String, MessageSource, String, String)}
 * 
 */
public class BrowseByTitleW4URL extends BaseURLTag {

	/**
	 * TagSupport is Serializable, so the tag pins its serial version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both attributes start as null and go to InsightUtils as they are, so a tag that leaves one
	 * out passes null for it.
	 */
	private String type = null;
	
	private String value = null;

	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}

	@Override
	protected String constructUrl() {
		String appContext = getApplicationContext();
		HttpServletRequest request = getRequest();
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
		
		RequestContext rc = (RequestContext)request.getAttribute("rc");
		WebApplicationContext wac = rc.getWebApplicationContext();
		MessageSource ms = (MessageSource) wac.getBean("messageSource");
		
		// The argument order here is type before value, which matches the helper's signature.
		return InsightUtils.constructBrowseByTitleW4Url(domain, appContext, ms, type, value);
	}

}
