/*
 * Blocks access to media-group pages whose path starts with one of the configured prefixes unless
 * the group can be opened. A match is checked with ParsingUtils.startsWithIgnoreCaseTrim. The
 * interceptor asks the facade for the group, using the request's media group id, the session user
 * and the password stored for that group in the session. PasswordInterceptor saves that password
 * when a correct one is submitted. A null group means access is refused. The return URL and the
 * group id are then recorded, the request is forwarded to the password page, and false is
 * returned. postHandle repeats the same check after the handler.
 */
package com.selmevia.insight.web.servlet;

import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class MediaGroupPasswordRequiredInterceptor implements HandlerInterceptor {
    protected LogUtils log = new LogUtils(this);
        
    public static final String PARAMETER_RESOLUTION_SIZE = "res";
    public static final String PARAMETER_PAGE_SIZE = "pgs";
    
    protected ReloadableResourceBundleMessageSource messageSource;
    
    protected String[] passwordRequiredUrls;
    
    boolean systemIntialized = false;
    private InsightFacade insight;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws ServletException, IOException {
      return authenticatePassword(request, response);
    }
    
    private boolean authenticatePassword(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        ////////////////////////////////////////////
        // authenticate if the page requires it
        String theUrl = "/";
        // A request with no path info is checked as "/".
        if (request.getPathInfo()!=null) {
            theUrl = request.getPathInfo();
        }
        
        if (ParsingUtils.startsWithIgnoreCaseTrim(theUrl, passwordRequiredUrls)) {
            // If no group id parameter is present, -1 is used and passed on to the facade
            // unchanged.
            int mgid = ParameterManager.getMediaGroupId(request, -1);
            User user = SessionManager.getUser(request);
            String password = SessionManager.getStoredMediaGroupPassword(request, mgid);
            // The facade decides access from the id, the user and the stored password together; a
            // null result covers every kind of refusal.
            MediaGroup group = insight.getMediaGroup(mgid, user, password);
            if (group == null) {
                // Unlike the login redirect, this stores the StringBuffer from getRequestURL
                // itself rather than a String.
                request.setAttribute(ParameterManager.ParamNames.returnUrl.toString(), request.getRequestURL());
                String passwordRequiredUrl = request.getServletPath()+MessageManager.getMessage(MessageManager.MessageKeys.PASSWORD_REQUIRED_URL, request);
                // The refused group id is kept in the session across the forward.
                SessionManager.setMediaGroupId(request, mgid);
                request.getRequestDispatcher(passwordRequiredUrl).forward(request, response);
                // false stops the chain because the response has already been forwarded.
                return false;
            }
        }
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        // When the check fails after the handler ran, a forward has already happened, so the model
        // is cleared to keep the handler's data from rendering.
        if (!authenticatePassword(request, response) && modelAndView != null) {
            modelAndView.clear();
        }
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    }

    public void setPasswordRequiredUrls(String[] passwordRequiredUrls) {
        this.passwordRequiredUrls = passwordRequiredUrls;
    }
    
    public void setMessageSource(ReloadableResourceBundleMessageSource messageSource) {
        this.messageSource = messageSource;
    }
    
    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }
}
