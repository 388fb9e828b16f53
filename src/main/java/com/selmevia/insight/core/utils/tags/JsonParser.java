/*
 * Writes the object attribute to the page as JSON built by JsonUtils, using the recursion
 * attribute as given. Any exception while building or writing prints ERROR instead, so the tag
 * never fails the page.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.JsonUtils;

import java.io.IOException;

import javax.servlet.jsp.tagext.TagSupport;

public class JsonParser extends TagSupport {
	
	private static final long serialVersionUID = 1L;

	private Object object = null;
	
	/**
	 * Passed unchanged to JsonUtils. -1 is the value when the tag leaves the attribute out.
	 */
	private int recursion = -1;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public int getRecursion() {
		return recursion;
	}

	public void setRecursion(int recursion) {
		this.recursion = recursion;
	}
	
	@Override
	public int doStartTag() {
		try {
			// JsonUtils returns an object whose toString gives the JSON text that is printed.
			String json = JsonUtils.constrcutJsonObject(this.getObject(), this.getRecursion()).toString();
			this.pageContext.getOut().print(json);
		} catch (Exception ex) {
			// Writing ERROR can itself fail. That IOException is ignored, unlike BaseURLTag, which
			// rethrows failures as an Error.
			try {
				this.pageContext.getOut().print("ERROR");
			} catch (IOException e) {
				// Unable to write JSON or to display error
			}
		}
		// Any body content of the tag is never evaluated.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() {
		return EVAL_PAGE;
	}
	
}
