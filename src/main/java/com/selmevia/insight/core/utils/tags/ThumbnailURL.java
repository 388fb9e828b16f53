/*
 * Tag that builds a thumbnail link from a page path plus optional resolution and page-size
 * attributes, using the domain, the request and InsightUtils.constructThumbnailUrl.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.core.utils.UrlUtils;

public class ThumbnailURL extends BaseURLTag {

	protected String url;
	protected String resolution;
	protected String pageSize;

	public void setValue(String value) {
		this.url = value;
	}

	public void setRes(String resolution) {
		this.resolution = resolution;
	}

	public void setPgs(String pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	protected String constructUrl() {
		// Overwrites the url field with its domain-prefixed form, so the value passed to setValue
		// is lost once this runs; resetFields later sets it back to null.
		this.url = getDomain() + UrlUtils.appendParameters(url, getRequest(), new String[]{ "res", "pgs"});
		return InsightUtils.constructThumbnailUrl(url, resolution, pageSize, getRequest());
	}

	@Override
	protected void resetFields() {
		this.url = null;
		this.resolution = null;
		this.pageSize = null;
	}
}
