/*
 * Decides who the caller is and sends callers who have not logged in away from protected URLs.
 * Both preHandle and postHandle set the application context and then run authenticateByIp. That
 * first calls authenticateIpRange: if the session has no authenticated entity, it asks the facade
 * to match the remote address and stores any IpRange it gets back. Only a User entity passes the
 * URL check. Any other caller whose path contains one of loginRequiredUrls is forwarded to the
 * login page. The systemIntialized flag is instance-wide, so the static resource path property is
 * written by the first unauthenticated request only.
 */
package com.selmevia.insight.web.servlet;

import com.selmevia.insight.core.domain.IpRange;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class AuthenicationInterceptor implements HandlerInterceptor {
    /**
     * Shared by all requests through this instance; set after the static resource path property is
     * written.
     */
    protected boolean systemIntialized = false;
    protected InsightFacade insight;
    /**
     * The entries are matched as substrings anywhere in the path. The array must be set before
     * requests arrive, because the loop reads it without a null check.
     */
    protected String[] loginRequiredUrls;
    

    public void setLoginRequiredUrls(String[] loginRequiredUrls) {
        this.loginRequiredUrls = loginRequiredUrls;
    }

    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        SessionManager.setApplicationContext(request);
        return authenticateByIp(request, response);
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView mv) throws Exception {
        SessionManager.setApplicationContext(request);
        // A failed check has already forwarded to the login page, so the handler's model is
        // cleared and its data is not rendered.
        if (!authenticateByIp(request, response) && mv != null) {
            mv.clear();
        }
    }
    
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    }

    protected void authenticateIpRange(HttpServletRequest request) {
        // check session to see if we already have an IP Range (a session begun during maintenance has none yet)
        if (SessionManager.getAuthenticatedEntity(request) == null) {
            if (!systemIntialized) {
              // The web application root from getRealPath("/") is published as a JVM-wide system
              // property the first time an unauthenticated session is seen.
              System.setProperty("staticResourcePath", request.getSession().getServletContext().getRealPath("/"));
              systemIntialized = true;
            }
            // The cast requires the facade to return an IpRange or null for an address; any other
            // type throws ClassCastException.
            IpRange ipRange = (IpRange) insight.authenticate(request.getRemoteAddr());
            if (ipRange != null) {
                SessionManager.setAuthenticatedEntity(request, ipRange);
            }
        }
    }
    
    private boolean authenticateByIp(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        authenticateIpRange(request);
        // An IpRange is not a User, so IP-matched sessions are still sent to login for protected
        // URLs.
        if (!(SessionManager.getAuthenticatedEntity(request) instanceof User)) {
            // A request with no path info is treated as the root path.
            String currentUrl = "/";
            if (request.getPathInfo() != null) {
                currentUrl = request.getPathInfo();
            }

            for (String url : loginRequiredUrls) {
                // With "/admin" in the list, both "/admin" and "/reports/admin/x" match.
                if (currentUrl.contains(url)) {
                    // The full request URL is saved as a String so the login page can send the
                    // caller back.
                    request.setAttribute(ParameterManager.ParamNames.returnUrl.toString(), request.getRequestURL().toString());
                    String loginUrl = request.getServletPath() + MessageManager.getMessage(MessageManager.MessageKeys.LOGIN_URL, request);
                    request.getRequestDispatcher(loginUrl).forward(request, response);
                    // The request has already been forwarded, so false stops the handler from
                    // running as well.
                    return false;
                }
            }
        }
        return true;
    }
}
