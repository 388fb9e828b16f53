/*
 * Blocks access to presentation pages whose path starts with one of the configured prefixes unless
 * the presentation can be opened. A match is checked with ParsingUtils.startsWithIgnoreCaseTrim.
 * It asks the facade for the presentation, using the presentation id, the session's authenticated
 * entity and the password stored for that id. That entity can be a User or the IpRange stored by
 * AuthenicationInterceptor, and PasswordInterceptor stores the password. A null result records the
 * presentation id in the session, forwards to the presentation password page and returns false.
 * postHandle repeats the check after the handler.
 */
package com.selmevia.insight.web.servlet;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Presentation;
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

public class PresentationPasswordRequiredInterceptor implements HandlerInterceptor {
    protected LogUtils log = new LogUtils(this);

    public static final String PARAMETER_RESOLUTION_SIZE = "res";
    public static final String PARAMETER_PAGE_SIZE = "pgs";

    protected ReloadableResourceBundleMessageSource messageSource;

    protected String[] presentationPasswordRequiredUrls;

    boolean systemIntialized = false;
    private InsightFacade insight;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws ServletException,
            IOException {
        return authenticatePassword(request, response);
    }

    private boolean authenticatePassword(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // //////////////////////////////////////////
        // authenticate if the page requires it
        String theUrl = "/";
        // A request with no path info is checked as "/".
        if (request.getPathInfo() != null) {
            theUrl = request.getPathInfo();
        }

        if (ParsingUtils.startsWithIgnoreCaseTrim(theUrl, presentationPasswordRequiredUrls)) {
            // If no presentation id parameter is present, -1 is passed to the facade.
            int pid = ParameterManager.getPresentationId(request, -1);
            // This uses the authenticated entity rather than only a User, so IP-range access can
            // also open a presentation.
            Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
            // The password comes from the session, where PasswordInterceptor stores it after a
            // successful submission.
            String password = SessionManager.getStoredPresentationPassword(request, pid);
            Presentation presentation = insight.getPresentation(authenticable, pid, password);
            if (presentation == null) {
                // The target is the servlet path followed by the configured presentation password
                // page path. Unlike the media group check, no return URL is set.
                String passwordRequiredUrl = request.getServletPath()
                        + MessageManager.getMessage(MessageManager.MessageKeys.PRESENTATION_PASSWORD_REQUIRED_URL, request);
                // The refused presentation id is kept in the session across the forward.
                SessionManager.setPresentationId(request, pid);
                request.getRequestDispatcher(passwordRequiredUrl).forward(request, response);
                // false stops the chain because the response has already been forwarded.
                return false;
            }
        }
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
            throws Exception {
        // The result is discarded and the model is left unchanged, but a failed check still
        // forwards to the password page.
        authenticatePassword(request, response);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    }

    public void setPresentationPasswordRequiredUrls(String[] presentationPasswordRequiredUrls) {
        this.presentationPasswordRequiredUrls = presentationPasswordRequiredUrls;
    }

    public void setMessageSource(ReloadableResourceBundleMessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }
}
