package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.InsightUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Helper taglib for retrieving a print friendly URL in the correct form. 
 * 
 */
public class PrintFriendlyURL extends BaseURLTag {

	protected String url;

	public void setValue(String value) {
		this.url = value;
	}

	protected String constructUrl() {
		// Takes the request from Spring's thread-bound attributes rather than the page context;
		// fails when none is bound.
		ServletRequestAttributes sra = getRequestAttributes();
		HttpServletRequest request = sra.getRequest();
		
		return InsightUtils.constructPrintFriendlyUrl(request);
	}

}
