package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** 
 * Abstract base tag that encapsulates handling the URL generation only once
 * 
 */
public abstract class BaseURLTag extends TagSupport {

	/**
	 * Returns the text printed in place of the tag, once per start tag.
	 */
	protected abstract String constructUrl();
	
	/**
	 * Gets the status message that is stored in a properties file
	 * @param messageKey - The key of the message, defined in Message Manager
	 * @return String - The message
	 */
	protected String getMessage(MessageManager.MessageKeys messageKey) {
		return MessageManager.getMessage(messageKey, this.getRequest());
	}
	
	/**
	 * 
	 * @return Application context
	 */
	protected String getApplicationContext(){
		return SessionManager.getApplicationContext(this.getRequest());
	}
	
	/**
	 * 
	 * @return Static content context
	 */
	protected String getStaticContext() {
		return ParameterManager.getWebAppContext(this.getRequest());
	}
	
	/**
	 * 
	 * @return Current url
	 */
	protected String getFullUrl(){
		return ParameterManager.getFullUrl(this.getRequest());
	}
	
	/**
	 * 
	 * @return servlet context
	 */
	protected String getServletContext(){
		return ParameterManager.getWebAppServletContext(this.getRequest());
	}
	
	/**
	 * 
	 * @return Page context
	 */
	protected String getPageContext(){
		return ParameterManager.getPageContext(this.getRequest());
	}
	
	/**
	 * 
	 * @return Document domain name
	 */
	protected String getDomain(){
		return ParameterManager.getWebAppDomain(this.getRequest());
	}

	/**
	 * 
	 * @return Http request
	 */
	protected HttpServletRequest getRequest(){
		return (HttpServletRequest)this.pageContext.getRequest();
	}
	
	protected ServletRequestAttributes getRequestAttributes() {
		// Reads the request that Spring bound to the current thread, not the one from pageContext;
		// throws IllegalStateException when none is bound.
		return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
	}
	
	/**
	 * This method is called on doEndTag. It will reset any fields for the class.
	 */
	protected void resetFields(){
	}
	
	/**
	 * Writes the URL and never evaluates the tag body.
	 */
	@Override
	public int doStartTag() {
		try {
			JspWriter out = pageContext.getOut();
			out.print(this.constructUrl());
		} catch (Exception e) {
			// Any failure, checked or not, is rethrown as an Error, so callers that catch only
			// Exception will not intercept it.
			throw new Error(e.fillInStackTrace());
		}

		return SKIP_BODY;
	}

	/**
	 * Containers may reuse a tag instance, so fields are reset here to keep values from leaking
	 * into the next use.
	 */
	@Override
	public int doEndTag() {
		// Reset all fields for correctness
		resetFields();
		return EVAL_PAGE;
	}
}
