package com.selmevia.insight.web;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.core.utils.UrlUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.support.RequestContext;

/**
 * This utility class has static methods that allow request parameters to be pulled in an easy manner.
 * 
 */
public class ParameterManager {

	/**
	 * All possible parameter names and/or variables that get stored in the session. 
	 * Storing as an enum allows easy tracking and consistency.
	 */
	public static enum ParamNames {
		/**
		 * Each constant's name is used verbatim, through toString(), as the request parameter
		 * name, so renaming a constant changes what clients must send.
		 */
		who, what, where, when, q, sort, username, password, passwordConfirm, firstName, lastName, email,
		loginMessage, pgs, res, returnUrl, mgid, mid, pid, sid, fid, nip, formSubmit, targetGroup, os, 
		batch, batchSize, printerFriendly, widgetFormat, collectionIds, term, mediaFieldName, mediaGroupPassword, 
		presentationPassword, format, embedded, smguid
	};
	
	/**
	 * NumberUtils.toInt yields defaultValue when the parameter is absent or not a valid int: "10"
	 * gives 10 and "ten" gives the default.
	 */
	public static int getBatch(HttpServletRequest request, int defaultValue){
		return NumberUtils.toInt(request.getParameter(ParamNames.batch.toString()),defaultValue);	
	}

	public static int getBatchSize(HttpServletRequest request, int defaultValue){
		return NumberUtils.toInt(request.getParameter(ParamNames.batchSize.toString()),defaultValue);	
	}
	
	/**
	 * This method first checks the "mgid" parameter to get the media group id. If it isn't set, it takes
	 * the last part of the uri.
	 * 
	 * @param request
	 * @param defaultValue
	 * @return int group id value, or the default value if not found.
	 */
	public static int getMediaGroupId(HttpServletRequest request, int defaultValue) {
		String mgidString = request.getParameter(ParamNames.mgid.toString());
		
		//If the id is not found as a parameter, assume it is embedded at the end of the URI.
		if(mgidString==null) {
			// String.split drops trailing empty strings, so "/insight/group/12/" and
			// "/insight/group/12" both end in "12". A non-numeric last segment such as "browse"
			// gives defaultValue.
			String [] uriParts = request.getRequestURI().split("/");
			int numParts = uriParts.length;		
			mgidString = uriParts[numParts-1];
		}		
		
		return NumberUtils.toInt(mgidString,defaultValue);			
	}
	
	/**
	 * Reads any int parameter, with the same default rules as getBatch.
	 */
	public static int getIntId(HttpServletRequest request, ParamNames param, int defaultValue) {
		String idString = request.getParameter(param.toString());				
		return NumberUtils.toInt(idString,defaultValue);			
	}
	
	public static String getMediaId(HttpServletRequest request) {
		String mediaId = request.getParameter(ParamNames.mid.toString());
		
		//If the id is not found as a parameter, assume it is embedded at the end of the URI.
		if(mediaId==null) {
			String [] uriParts = null;
			// A URI ending in ".jsp" is the forwarded view, whose last segment is the view file,
			// so the id is read from the request held by RequestContextHolder instead.
			if (request.getRequestURI().endsWith(".jsp")) {
				uriParts = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
						.getRequest().getRequestURI().split("/");
			} else {
				uriParts = request.getRequestURI().split("/");
			}
			
			int numParts = uriParts.length;		
			mediaId = uriParts[numParts-1];
			
			//the following code to make sure the last part of the URL is a valid media id. If not, then the media id is
			//not in the http string (i.e. a subject persona page) and return null.
			if(!InsightUtils.isValidLunaMediaIdFormat(mediaId) && !NumberUtils.isDigits(mediaId)) {
				mediaId = null;
			}
		}
		
		// Unlike the int getters, this returns null rather than a default when there is no mid
		// parameter and the last URI segment fails isValidLunaMediaIdFormat and is not all digits.
		return mediaId;
	}
	
	// QUERY PARAM GETTERS
	
	public static String getWho(HttpServletRequest request) {
		return request.getParameter(ParamNames.who.toString());
	}
	
	public static String getWhat(HttpServletRequest request) {
		return request.getParameter(ParamNames.what.toString());
	}
	
	public static String getWhere(HttpServletRequest request) {
		return request.getParameter(ParamNames.where.toString());			
	}
	
	public static String getWhen(HttpServletRequest request) {
		return request.getParameter(ParamNames.when.toString());
	}
	
	public static String getQuery(HttpServletRequest request) {
		return request.getParameter(ParamNames.q.toString());
	}
	
	public static String getSort(HttpServletRequest request) {
		return request.getParameter(ParamNames.sort.toString());
	}
	
	public static int getOffset(HttpServletRequest request, int defaultInt) {
		int os = NumberUtils.toInt(request.getParameter(PagedResults.PARAMETER_OFFSET),defaultInt);
		// Negative offsets become 0. The clamp also applies to defaultInt, so a default of -1
		// returns 0.
		os = Math.max(0, os);
		return os;
	}
	
	public static String getUsername(HttpServletRequest request) {
		return request.getParameter(ParamNames.username.toString());
	}
	
	public static String getPassword(HttpServletRequest request) {
		return request.getParameter(ParamNames.password.toString());
	}
	
	public static String getPasswordConfirm(HttpServletRequest request) {
		return request.getParameter(ParamNames.passwordConfirm.toString());
	}
	
	public static String getFirstName(HttpServletRequest request) {
		return request.getParameter(ParamNames.firstName.toString());
	}
	
	public static String getLastName(HttpServletRequest request) {
		return request.getParameter(ParamNames.lastName.toString());
	}
	
	public static String getEmail(HttpServletRequest request) {
		return request.getParameter(ParamNames.email.toString());
	}
	
	public static String getLoginMessage(HttpServletRequest request) {
		return request.getParameter(ParamNames.loginMessage.toString());
	}
		
	public static String getResolutionSize(HttpServletRequest request) {
		return request.getParameter(ParamNames.res.toString());
	}
	
	public static String getPageSize(HttpServletRequest request) {
		return request.getParameter(ParamNames.pgs.toString());
	}

	public static String getMediaGroupPassword(HttpServletRequest request) {
		return request.getParameter(ParamNames.mediaGroupPassword.toString());
	}
		
	public static String getCollectionIds(HttpServletRequest request) {
		return request.getParameter(ParamNames.collectionIds.toString());
	}

	public static String getTerm(HttpServletRequest request) {
		return request.getParameter(ParamNames.term.toString());
	}
	
	public static String getMediaFieldName(HttpServletRequest request) {
		return request.getParameter(ParamNames.mediaFieldName.toString());
	}	
	
	public static String getPresentationPassword(HttpServletRequest request) {
		return request.getParameter(ParamNames.presentationPassword.toString());
	}
	
	public static String getFormat(HttpServletRequest request) {
		return request.getParameter(ParamNames.format.toString());
	}
	
	public static String getEmbedded(HttpServletRequest request) {
		return request.getParameter(ParamNames.embedded.toString());
	}
	
	// FORM PARAM GETTERS
	/**
	 * This method Determines if the current request is for a form submit by checking the ParamNames.formSubmit field
	 * for a value of "true".
	 * 
	 * @param request
	 * @return whether or the current request is the request submitted by a form
	 */
	public static boolean isFormSubmit(HttpServletRequest request) {
		// Only the exact, case-sensitive value "true" counts, so "TRUE" or "1" is not a form
		// submit.
		return (request.getParameter(ParamNames.formSubmit.toString()) != null) && 
				(request.getParameter(ParamNames.formSubmit.toString()).equals("true")) ? true : false;		
	}	
	
	// URI GETTERS
	
	/**
	 * Returns the HTTP protocl, host and port number, so for instance http://localhost:8080
	 * 
	 * @param request
	 * @return
	 */
	public static String getWebAppDomain(HttpServletRequest request) {
		return request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
	}
	
	/**
	 * Returns the WebAppServletContext with the pageContext appended after. Example returns:
	 *  http://localhost:8080/insight/browser.app
	 * 
	 * @param request
	 * @return URL String
	 */
	public static String getFullUrl(HttpServletRequest request) {
		return getWebAppServletContext(request) + getPageContext(request);
	}		
	
	/**
	 * Returns the http protcol+domain with the context path after. Example return.
	 * 
	 * http://localhost:8080/insight
	 *  
	 * @param request
	 * @return String of the web application context
	 */
	public static String getWebAppContext(HttpServletRequest request) {
		// Uses the container's context path, whereas getWebAppServletContext uses the configured
		// application context held by SessionManager, and the two may differ.
		return getWebAppDomain(request) + request.getContextPath();
	}
	
	/**
	 * Returns the WebAppDomain with the application context appended after.
	 * 	   
	 * @param request
	 * @return URL String
	 */
	public static String getWebAppServletContext(HttpServletRequest request) {
		// SessionManager.setApplicationContext must have run first, or the context attribute is
		// unset.
		return getWebAppDomain(request) + SessionManager.getApplicationContext(request);
	}	
	
	/**
	 * Returns the queryString if it exists, prefixed with a "?" character.
	 * 
	 * @param request
	 * @return query string or empty string
	 */
	public static String getQueryString(HttpServletRequest request) {
		
		if(request.getPathInfo() == null) {			
			// With no path info, the query string comes from the "rc" RequestContext attribute.
			// That attribute must be present, because it is dereferenced without a check.
			RequestContext rc = (RequestContext) request.getAttribute("rc");
			// Both null and empty query strings give "", so callers can append the result
			// directly.
			return rc.getQueryString()!=null && !rc.getQueryString().equals("") ? "?"  + (rc).getQueryString() : "";
		} else {
			return request.getQueryString()!=null && !request.getQueryString().equals("") ? "?"  + request.getQueryString() : "";
		}
	}
	
	 /**
	  * Returns the part of the url after the application context, including the query string. Example URL returned:
	  * /index.html?sort=title&pgs=150&mgid=1 
	  * 
	  * @param request
	  * @return String url excluding domain, protocol and application context
	  */
	public static String getPageContext(HttpServletRequest request) {
		
		String queryString = getQueryString(request);
		
		if(request.getPathInfo() == null) {			
			RequestContext rc = (RequestContext) request.getAttribute("rc");
			// Strips the configured application context by length: "/insight/browser.app" with
			// context "/insight" gives "/browser.app". The URI must start with that context.
			return rc.getRequestUri().substring(SessionManager.getApplicationContext(request).length()) + queryString;
		} else {
			return request.getPathInfo() + queryString;
		}		
	}
	
	/**
	 * Gets the return url from the request. Does so using the following order of precedence.<br>
	 * 1) if there is an attribute available in the request, use it <br>
	 * 2) if there is a request parameter available for the return url, use it<br>
	 * 3) if there is a referring page within this application, use that<br> 
	 * 
	 * @param request
	 * @return String value of the return url.
	 */
	public static String getReturnUrl(HttpServletRequest request) {
		// Returns "" rather than null when no source applies.
		String toReturn = "";
		// A request attribute wins and is returned without the origin check that the parameter
		// goes through.
		if(request.getAttribute(ParamNames.returnUrl.toString()) != null) {
			toReturn = (String) request.getAttribute(ParamNames.returnUrl.toString());
		} else if(!StringUtils.isEmpty(request.getParameter(ParamNames.returnUrl.toString()))
				&& isSameOriginUrl(request, request.getParameter(ParamNames.returnUrl.toString()))) {
			toReturn = request.getParameter(ParamNames.returnUrl.toString());
		} else if(request.getHeader("Referer") != null && (request.getHeader("Referer")).startsWith(getWebAppServletContext(request))) {
			toReturn = request.getHeader("Referer");
		}
		return toReturn;
	}

	/**
	 * Accepts a URL only if it stays on this host: it either starts with the web app domain or has
	 * no scheme. The caller passes only non-empty strings, since charAt(0) is read below.
	 */
	private static boolean isSameOriginUrl(HttpServletRequest request, String url) {
		for (int i = 0; i < url.length(); i++) {
			// Control characters and backslashes are refused before any prefix test, because
			// browsers may strip the former and read "\" as "/", which would turn "/\host" into a
			// host reference.
			if (url.charAt(i) < ' ' || url.charAt(i) == '\\') {
				return false;
			}
		}
		String domain = getWebAppDomain(request);
		if (url.equals(domain) || url.startsWith(domain + "/")) {
			return true;
		}
		// "//host/path" names another host with the current scheme. A leading space is refused
		// because browsers may trim it.
		if (url.startsWith("//") || url.charAt(0) == ' ') {
			return false;
		}
		int colon = url.indexOf(':');
		int end = StringUtils.indexOfAny(url, "/?#");
		return colon < 0 || (end >= 0 && end < colon);
	}

	public static int getPresentationId(HttpServletRequest request, int defaultValue) {
		String idString = request.getParameter(ParamNames.pid.toString());
		
		//If it isn't found as a parameter, assume it is embedded at the end of the URI.
		if(idString==null) {
			// Same fallback as getMediaGroupId: the pid parameter first, then the last URI
			// segment. A non-numeric value gives defaultValue.
			String [] uriParts = request.getRequestURI().split("/");
			int numParts = uriParts.length;		
			idString = uriParts[numParts-1];
		}		
		
		return NumberUtils.toInt(idString,defaultValue);				
	}
	
	public static int getSlideId(HttpServletRequest request, int defaultValue) {
		String idString = request.getParameter(ParamNames.sid.toString());				
		return NumberUtils.toInt(idString,defaultValue);				
	}	
	
	public static int getFolderId(HttpServletRequest request, int defaultValue) {
		String fidString = request.getParameter(ParamNames.fid.toString());
		
		//If it isn't found as a parameter, assume it is embedded at the end of the URI.
		if(fidString==null) {
			String [] uriParts = request.getRequestURI().split("/");
			int numParts = uriParts.length;		
			fidString = uriParts[numParts-1];
		}				
		
		return NumberUtils.toInt(fidString,defaultValue);			
	}	
	
	
	/**
	 * Returns the raw last URI segment; getRequestURI does not decode it.
	 */
	public static String getTitle(HttpServletRequest request) {
		String [] uriParts = request.getRequestURI().split("/");
		int numParts = uriParts.length;
		return uriParts[numParts-1];
	}	
	
	public static int getNewIndexPosition(HttpServletRequest request, int defaultValue) {
		String newIndexPositionString = request.getParameter(ParamNames.nip.toString());
		return NumberUtils.toInt(newIndexPositionString, defaultValue);
	}
	
	/**
	 * Searches the list of MediaCollections available to the current user (if logged in) to find
	 * the one requested by the URI of the page. Will return null if user not logged in or the collection
	 * requested (likely by abbreviated name within the URI) cannot be found. 
	 * 
	 * @param request
	 * @return
	 */
	public static MediaCollection getMediaCollection(HttpServletRequest request) {
		return getMediaCollection(request, null);
	}

	/**
	 * Searches the list of MediaCollections available to the current user (if logged in) to find the one
	 * requested by the URI of the page. The collection value is taken from the URI and
	 * checked against several possibilities - collection name, collection abbreviated name, institution id or id. 
	 * Will return null if user not logged in or the collection requested (likely by abbreviated name within the URI) 
	 * cannot be found. 
	 * 
	 * @param request
	 * @return
	 */
	public static MediaCollection getMediaCollection(HttpServletRequest request, String prefix) {
		// Stays null when there is no authenticated entity, no collections, or no match.
		MediaCollection toReutrn = null;
		Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
		
		if (authenticable != null) {			
			List<MediaCollection> mediaCollections = authenticable.getMediaCollections();
			if (!CollectionUtils.isEmpty(mediaCollections)) {
			
				//Next, determine what collection we're in 
				String value = UrlUtils.getCollectionFromURL(request.getRequestURI(), prefix);

				for (MediaCollection c : mediaCollections) {
					if (c != null) {
						// Matches case-insensitively against four fields. The first collection in
						// list order wins, and null entries are skipped.
						if(StringUtils.equalsIgnoreCase(value, c.getAbbreviatedName()) ||
								StringUtils.equalsIgnoreCase(value, c.getCollectionName()) ||
								StringUtils.equalsIgnoreCase(value, c.getInstitutionId()) ||
								StringUtils.equalsIgnoreCase(value, c.getId())) {							
							toReutrn = c;
							break;
						}
					}
				}
			}
		}
		
		return toReutrn;
	} 
	
	/**
	 * Determines if the printerFriendly parameter is set and returns true if it isn't an empty string. 
	 * Returns false if the parameter isn't set or set to empty string.
	 * 
	 * @param request
	 * @return true or false depending on if parameter printerFriendly is set
	 */
	public static boolean isPrinterFriendly(HttpServletRequest request) {
		String value = request.getParameter(ParamNames.printerFriendly.toString());
		
		// A whitespace-only value counts as unset. Any other value, even "false", counts as set.
		if(!StringUtils.isEmpty(StringUtils.trimToEmpty(value))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Determines if the widgetFormat parameter is set and returns true if it isn't an empty string. 
	 * Returns false if the parameter isn't set or set to empty string.
	 * 
	 * @param request
	 * @return true or false depending on if parameter widgetFormat is set
	 */
	public static boolean isWidget(HttpServletRequest request) {
		String value = request.getParameter(ParamNames.widgetFormat.toString());

		// Same rule as isPrinterFriendly, so "false" also counts as set.
		if(!StringUtils.isEmpty(StringUtils.trimToEmpty(value))) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getSiteMaintenanceGuid(HttpServletRequest request) {
		return request.getParameter(ParamNames.smguid.toString());
	}
	
}
