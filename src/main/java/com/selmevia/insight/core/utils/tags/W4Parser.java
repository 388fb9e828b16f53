/*
 * Tag that builds a 4W (who, what, where, when) link. Each of the four 4W setters stores its value
 * only after InsightUtils.set4W has converted it. constructUrl then hands the stored values, the
 * page and the request's scheme-and-host prefix to InsightUtils.constructW4UrlParser.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.InsightUtils;

import javax.servlet.http.HttpServletRequest;

public class W4Parser extends BaseURLTag {  

	private static final long serialVersionUID = 1L;
	private String context=null;  
	  private String page=null;
	  private String who =null;
	  private String what = null; 
	  private String where=null;
	  private String when=null;
	  
	  public String getContext() {
		return context;
		}
	  
	  public void setContext(String context) {
		  this.context=context;	
	    }
	 
	    public String getPage() {
		return page;
		}
	    
		public void setPage(String page) {
		    this.page=page;	
		}
		public String getWhat() {
		return what;
		}
		
		public void setWhat(String what) {
			// The stored field holds the set4W result, so getWhat returns the converted form and
			// not the raw attribute; the same holds for who, where and when.
			this.what = InsightUtils.set4W(what);					
		}
		
		public String getWhen() {
		return when;
		}
		
		public void setWhen(String when) {
			this.when = InsightUtils.set4W(when);					
		}
		
		public String getWhere() {
		return where;
		}
		
		public void setWhere(String where) {
			this.where = InsightUtils.set4W(where);					
		}
		
		
		public String getWho() {
		return who;
		}
		
		public void setWho(String who) {
			this.who = InsightUtils.set4W(who);					
		}
		
	
  @Override
	protected String constructUrl() {
		
		// servlet context
		String appContext = getApplicationContext();

		// domain (full URL)
		HttpServletRequest request = getRequest();
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
	
	return	InsightUtils.constructW4UrlParser( domain, appContext, page, who, what, where, when);
	}
}
