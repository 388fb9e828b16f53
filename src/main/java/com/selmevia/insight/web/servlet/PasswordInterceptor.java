/*
 * Checks any passwords submitted with the request and keeps the ones that prove valid. A media
 * group password is checked first, then a presentation password. Each check needs a positive id
 * and a non-empty password parameter, and the facade must return the object for the session user.
 * On success the password goes into the session under its id, where the password-required
 * interceptors read it later. On failure an errorMessage request attribute is set, and a
 * presentation failure overwrites a group failure's message. The request always continues.
 */
package com.selmevia.insight.web.servlet;

import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * Intercepts the media group and presentation password checks. Valid
 * passwords are stored in the session.
 *
 */
public class PasswordInterceptor implements HandlerInterceptor {
    protected InsightFacade insight;

    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        setMediaGroupPassword(request);
        setPresentationPassword(request);
        return true;
    }

    private void setMediaGroupPassword(HttpServletRequest request) {
        // A missing id yields -1, and the check is skipped for any id of 0 or below.
        int mgId = ParameterManager.getMediaGroupId(request, -1);
        if (mgId > 0) {
            String mgPassword = ParameterManager.getMediaGroupPassword(request);
            // A null or empty password is ignored, so visiting without submitting one produces no
            // error.
            if (StringUtils.isNotEmpty(mgPassword)) {
                // The password is accepted only if the facade returns the group for this user and
                // password.
                MediaGroup mg = insight.getMediaGroup(mgId, SessionManager.getUser(request), mgPassword);
                if (mg != null) {
                    SessionManager.storeMediaGroupPassword(request, mgId, mgPassword);
                } else {
                    // The request goes on to the handler; the message is left as a request
                    // attribute for it or its view.
                    request.setAttribute("errorMessage", MessageManager.getMessage(MessageManager.MessageKeys.GROUP_INVALID_PASSWORD, request));
                }   
            }
        }
    }

    private void setPresentationPassword(HttpServletRequest request) {
        int pId = ParameterManager.getPresentationId(request, -1);
        if (pId > 0) {
            String pPassword = ParameterManager.getPresentationPassword(request);
            if (StringUtils.isNotEmpty(pPassword)) {
                // Note the argument order here is user, id, password, unlike getMediaGroup's id,
                // user, password.
                Presentation pres = insight.getPresentation(SessionManager.getUser(request), pId, pPassword);
                if (pres != null) {
                    SessionManager.storePresentationPassword(request, pId, pPassword);
                } else {
                    // This uses the same attribute name as the group check, so it replaces a group
                    // error set earlier in the same request.
                    request.setAttribute("errorMessage", MessageManager.getMessage(MessageManager.MessageKeys.PRESENTATION_INVALID_PASSWORD, request));
                }
            }
        }
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    }
}
