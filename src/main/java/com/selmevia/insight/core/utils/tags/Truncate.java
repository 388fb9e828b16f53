package com.selmevia.insight.core.utils.tags;

import java.io.IOException;

import org.apache.taglibs.standard.tag.common.core.OutSupport;

public class Truncate
		extends OutSupport
{
	protected static final String DEFAULT_SUFFIX	= "&#133;";		// ellipsis
	
	protected Object value;
	protected String suffix;
	protected int maxLength;
	
	public int getMaxLength()
	{
		return maxLength;
	}
	
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}
	
	public String getSuffix()
	{
		if (suffix == null)
		{
			suffix = DEFAULT_SUFFIX;
		}
		return suffix;
	}
	
	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}
	
	public Object getValue()
	{
		return value;
	}
	
	public void setValue(Object value)
	{
		this.value = value;
	}
	
	public int doStartTag()
	{
		// A null value writes nothing.
		if (value != null)
		{
			try
			{
				String output = value.toString();
				String suffix = null;
				// A maxLength of zero or less turns truncation off.
				if (maxLength > 0 && output.length() > maxLength)
				{
					// truncate the string
					suffix = getSuffix();
					// The suffix length counts entity characters, not displayed ones. For example,
					// maxLength 10 with "&#133;" (6 chars) keeps 4 characters. The floor of 1
					// keeps at least one character when the suffix is as long as maxLength or
					// longer.
					int end = Math.max(1, maxLength - suffix.length());
					output = output.substring(0, end);
				}
				// The text is XML-escaped, but the suffix is not, so an entity suffix is emitted
				// as markup.
				out(pageContext, true, output);
				if (suffix != null)
				{
					out(pageContext, false, suffix);
				}
			}
			catch (IOException ex)
			{
				// ignore
			}
		}
		return SKIP_BODY;
	}
	
	public int doEndTag()
	{
		return 0;
	}
}
