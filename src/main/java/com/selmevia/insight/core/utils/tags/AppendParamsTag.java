package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.UrlUtils;

public class AppendParamsTag extends BaseURLTag {

	private String url;

	/**
	 * These request parameters are never copied onto the URL.
	 */
	private String[] excludeParams = new String[] { "mediaGroupPassword", "presentationPassword", "returnUrl" };

	/**
	 * This method constructs the correct URL for the tag
	 *
	 * @return The URL
	 */
	protected String constructUrl() {
		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("//")) {
			url = getServletContext() + url;
		}
		return UrlUtils.appendParameters(url, this.getRequest(), excludeParams);
	}

	/**
	 * Getter/setter
	 */

	public void setUrl(String url) {
		this.url = url;
	}
}
