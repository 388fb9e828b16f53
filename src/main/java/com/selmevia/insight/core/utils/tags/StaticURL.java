/*
 * Tag that passes its path (value), directory, content type and includeDomain flag (true unless
 * set) to InsightUtils.constructStaticUrl, together with the current request, and returns the
 * resulting URL.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.InsightUtils;

public class StaticURL extends BaseURLTag
{
	protected String url;
	protected boolean includeDomain = true;
	protected String contentType;
	protected String directory;
	
	@Override
	protected String constructUrl()
	{
		return InsightUtils.constructStaticUrl(includeDomain, directory, contentType, url, getRequest());
	}
	
	public void setValue(String value)
	{
		url = value;
	}
	
	public void setDir(String directory)
	{
		this.directory = directory;
	}
	
	public void setType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setIncludeDomain(boolean includeDomain)
	{
		this.includeDomain = includeDomain;
	}
}
