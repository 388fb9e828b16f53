/*
 * Tag that merges the 4W values of a slashed URL with those found in an addition string and
 * returns a new W4 link. setUrl normalizes its input with getSlashedUrl. constructUrl decodes that
 * URL and extracts the who, what, where and when lists, which it re-encodes. It then appends the
 * lists read from the slashed addition and passes the combined 4W string, the collection and the
 * addition's non-4W parameters to InsightUtils.constructW4UrlAdder.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.core.utils.UrlUtils;
import com.selmevia.insight.web.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class W4URLAdder extends BaseURLTag {  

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
			// Reassigns the url field to its decoded form, so a second call on the same instance
			// decodes again, for example %2520 first becomes %20 and then a space. UTF-8 is a
			// required JVM charset, so the catch is not reached.
			url = URLDecoder.decode(url,"UTF-8");
		} catch (UnsupportedEncodingException e){
			
		}
		// Only the url's lists go through decodeEncode; the addition's lists further down are
		// appended exactly as extracted.
		ArrayList<String> who = this.decodeEncode(UrlUtils.getWhoListFromURL(url));
		ArrayList<String> what = this.decodeEncode(UrlUtils.getWhatListFromURL(url));
		ArrayList<String> where = this.decodeEncode(UrlUtils.getWhereListFromURL(url));
		ArrayList<String> when = this.decodeEncode(UrlUtils.getWhenListFromURL(url));
		
		// remaining parameters of the addition, without the 4W parameters
		String params ="";
		// The four 4W names, lowercased from their display names, are stripped one at a time
		// before getParams runs; with a null addition, params stays empty.
		if (addition!= null ) {
			params =  UrlUtils.stripParameter(addition, MediaField.W4Type.WHAT.getDisplayName().toLowerCase())	;
			params = UrlUtils.stripParameter(params, MediaField.W4Type.WHO.getDisplayName().toLowerCase());
			params = UrlUtils.stripParameter(params, MediaField.W4Type.WHERE.getDisplayName().toLowerCase());
			params = UrlUtils.stripParameter(params, MediaField.W4Type.WHEN.getDisplayName().toLowerCase());
			params = UrlUtils.getParams(params);
		}
		
		
		String fixed = UrlUtils.getSlashedUrl(addition);
		
		String collection = UrlUtils.getCollectionFromURL(url);
	
		List<MediaCollection> collections = new ArrayList<MediaCollection>();
		 
		 // no collection in the URL: use the first collection in context
		 if(collection!=null && collection.length()==0){
			collections = SessionManager.getCollectionsInContext(request);
		 	MediaCollection mc = collections.get(0);
			collection = mc.getAbbreviatedName();
		 }
		
		ArrayList<String> addwho =  UrlUtils.getWhoListFromURL(fixed);
		ArrayList<String> addwhat =  UrlUtils.getWhatListFromURL(fixed);
		ArrayList<String> addwhere =  UrlUtils.getWhereListFromURL(fixed);
		ArrayList<String> addwhen =  UrlUtils.getWhenListFromURL(fixed);
		
		// The addition's values go after the url's values in each list, and duplicates are kept,
		// so a who present in both appears twice.
		who.addAll(addwho);
		what.addAll(addwhat);
		where.addAll(addwhere);
		when.addAll(addwhen);
		
		String output = "";
		try{
		 output = UrlUtils.createSlashedW4String(who,what,where,when);
		// The combined string is URL-decoded once more. If either call throws
		// UnsupportedEncodingException, output keeps its last assigned value, which is empty if
		// createSlashedW4String threw.
		output = URLDecoder.decode(output, "UTF-8");
		} catch(UnsupportedEncodingException e){
			// unsupported encoding; keep output as is
		}
		
	return	InsightUtils.constructW4UrlAdder( domain, appContext, page, collection, output, params);
	
	}
    /**
     * Round-trips each value through UTF-8 decoding and encoding, so raw and already-encoded
     * values end in one form: "a%20b", "a+b" and "a b" all become "a+b". A malformed escape makes
     * URLDecoder throw IllegalArgumentException, which is not caught here.
     */
    private ArrayList<String> decodeEncode(ArrayList<String> list){
    	
    	ArrayList<String> returnList =  new ArrayList<String>();
    	     	for(String value: list){
    	     		try {
    	     			returnList.add(URLEncoder.encode(URLDecoder.decode(value,"UTF-8"),"UTF-8"));
    	     		} catch(UnsupportedEncodingException e){    	     				
    	     	 	}
    	     	}
    	
    return returnList;
    }
}
