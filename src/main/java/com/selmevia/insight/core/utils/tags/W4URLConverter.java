/*
 * Tag that rebuilds a W4 link from a slashed URL. setUrl normalizes the input with getSlashedUrl.
 * constructUrl decodes it, extracts the four 4W lists and the collection, and appends the
 * addition's parameters to the slashed 4W string. It then passes the lists, the collection and
 * that string to InsightUtils.constructW4UrlConverter. The lists are used exactly as extracted,
 * with no re-encoding and no values merged in from the addition.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.core.utils.UrlUtils;
import com.selmevia.insight.web.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class W4URLConverter extends BaseURLTag {  

	private static final long serialVersionUID = 1L;
	private String context=null;  
	private String page=null;
	private String url = null;
	private String addition = null;
	 
	  public void setContext(String value) {
		  this.context=value;	
	    }
	  
	  public String getContext() {
		  return context;
	  }
	  
	  public void setPage(String value) {
		    this.page=value;	
		}
	  
	  public String getPage() {
			return page;
	  }
	  
	  public void setUrl(String value) {
		  	this.url = UrlUtils.getSlashedUrl(value);
	  }
	  
	  
		public String getUrl() {
		return url;	
		}
		
	  public void setAddition(String value) {
				
				this.addition = value;
				}
				
	  public String getAddition() {
					return addition;	
					}
	  
    @Override
	protected String constructUrl() {
		
		// servlet context
		String appContext = getApplicationContext();

		// domain (full URL)
		HttpServletRequest request = getRequest();
		String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
	
		try
		{
			// Reassigns the url field to its decoded form; UTF-8 is a required JVM charset, so the
			// empty catch is not reached.
			url = URLDecoder.decode(url,"UTF-8");
		} catch (UnsupportedEncodingException e){
			
		}
		ArrayList<String> who = UrlUtils.getWhoListFromURL(url);
		ArrayList<String> what = UrlUtils.getWhatListFromURL(url);
		ArrayList<String> where = UrlUtils.getWhereListFromURL(url);
		ArrayList<String> when = UrlUtils.getWhenListFromURL(url);
		
				
		String params ="";
		if (addition!= null ) {
			// The whole addition goes to getParams without any 4W names stripped first; with a
			// null addition, params stays empty.
			params = UrlUtils.getParams(addition);
		}
		
		String collection = UrlUtils.getCollectionFromURL(url);
	
		List<MediaCollection> collections = new ArrayList<MediaCollection>();
		
		 // no collection, or a 4W name in the collection position: use the first collection in context
		 if(collection!=null && (collection.length()==0 || collection.equalsIgnoreCase(MediaField.W4Type.WHO.getDisplayName()) || collection.equalsIgnoreCase(MediaField.W4Type.WHAT.getDisplayName()) || collection.equalsIgnoreCase(MediaField.W4Type.WHEN.getDisplayName())|| collection.equalsIgnoreCase(MediaField.W4Type.WHERE.getDisplayName()))){
				collections = SessionManager.getCollectionsInContext(request);
			 	MediaCollection mc = collections.get(0);
				collection = mc.getAbbreviatedName();
		    }
			
		
		String output = "";
		try{
		 // params is concatenated straight after the slashed 4W string. The same four lists are
		 // also passed separately to constructW4UrlConverter, next to this combined string.
		 output = UrlUtils.createSlashedW4String(who,what,where,when) + params;
		} catch(UnsupportedEncodingException e){
			// unsupported encoding; keep output empty
		}
	
	return	InsightUtils.constructW4UrlConverter( domain, appContext, page, who, what, where, when, collection,output);
	
	}
}
