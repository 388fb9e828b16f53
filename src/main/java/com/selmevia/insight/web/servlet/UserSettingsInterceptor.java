/*
 * Keeps a resolution size and a page size in the session for each request. For each setting, the
 * session value is kept unless it is missing or the request carries that parameter. In that case
 * the parameter is parsed with NumberUtils.toInt, falling back to the configured default when it
 * is absent or not a number. The result is written back to the session every time, so later
 * handlers can read both values. The request always continues.
 */
package com.selmevia.insight.web.servlet;

import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class UserSettingsInterceptor implements HandlerInterceptor {
    protected LogUtils log = new LogUtils(this);
        
    public static final String PARAMETER_RESOLUTION_SIZE = "res";
    public static final String PARAMETER_PAGE_SIZE = "pgs";

    /**
     * Default page size set through setDefaultPageSize; it is 0 if never configured.
     */
    protected int pageSize;
    /**
     * Default resolution size set through setDefaultResolutionSize; it is 0 if never configured.
     */
    protected int resolutionSize;
    protected ReloadableResourceBundleMessageSource messageSource;
    private InsightFacade insight;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws ServletException, IOException {
      setResolutionSize(request);
      setPageSize(request);
      return true;
    }
    
    private void setResolutionSize(HttpServletRequest request) {
        
        Integer resolutionSize = SessionManager.getResolutionSize(request);
        // A parameter that is present replaces the session value even when it is not a number. For
        // example, with a session value of 800 and "abc" sent, toInt gives the default rather than
        // keeping 800.
        if ((resolutionSize == null) || (ParameterManager.getResolutionSize(request) != null)) {
            resolutionSize = NumberUtils.toInt(ParameterManager.getResolutionSize(request), this.resolutionSize);
        }
        
        // Writing back on every request puts the default into the session on the first visit.
        SessionManager.setResolutionSize(request, resolutionSize);
    }

    private void setPageSize(HttpServletRequest request) {

        Integer pageSize = SessionManager.getPageSize(request);
        // The same rule applies as for resolution: a session value of 20 with "50" sent becomes
        // 50, while "x" resets it to the default.
        if ((pageSize == null) || (ParameterManager.getPageSize(request) != null)) {
            pageSize = NumberUtils.toInt(ParameterManager.getPageSize(request), this.pageSize);
        }
        // The resolved page size is stored even when it is unchanged.
        SessionManager.setPageSize(request, pageSize);
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    }

    public void setDefaultPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setDefaultResolutionSize(int resolutionSize) {
        this.resolutionSize = resolutionSize;
    }
    
    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }
    
    public void setMessageSource(ReloadableResourceBundleMessageSource messageSource) {
        this.messageSource = messageSource;
    }
}
