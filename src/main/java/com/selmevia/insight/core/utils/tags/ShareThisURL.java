package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.utils.UrlUtils;
import com.selmevia.insight.web.ParameterManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds a URL for share this; does not presume any specific request parameters, but
 * preserves the session user context values for the listed request params.
 */
public class ShareThisURL extends BaseURLTag {
	
	// list of parameters that will see the session value over-ride the request value
	private static String[] parameterOverrides  = { 
		ParameterManager.ParamNames.pgs.toString(),
		ParameterManager.ParamNames.res.toString() 
	};
	
	@Override
	protected String constructUrl() {
		HttpServletRequest request = getRequestAttributes().getRequest();
		HttpSession session = request.getSession();

		String rawUrl = "/";
		// Falls back to "/" when the container reports no request URL.
		if (request.getRequestURL() != null) {
			rawUrl = request.getRequestURL().toString();
		}
		// normalize the URL, domain and context
		String url = UrlUtils.appendParameters(rawUrl, request, parameterOverrides);

		// add any session attributes to URL
		for (String param : parameterOverrides) {
			// For each listed name, the session value wins over the request parameter. The request
			// value is used only when the session holds none.
			Object value = session.getAttribute(param);
			if (value == null) {
				// fall back to request parameter
				value = request.getParameter(param);
			}
			// A name found in neither the session nor the request adds nothing to the URL.
			if (value != null) {
				url = UrlUtils.appendParameter(url, param, value.toString());
			}
		}
		return url;
	}
}
