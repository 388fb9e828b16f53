/*
 * Before each handler runs, puts the application configuration into the request through
 * SessionManager. The configuration is fetched from the facade the first time and then served from
 * the cached field. The facade must be injected through setInsight before the first request, since
 * the first fetch calls it directly. The interceptor never stops a request, and its post-handler
 * hooks do nothing.
 */
package com.selmevia.insight.web.servlet;

import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.web.SessionManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class ApplicationConfigurationInterceptor implements HandlerInterceptor {
    protected LogUtils log = new LogUtils(this);
    
    // application configuration
    protected ApplicationConfiguration appConfig = null;
    
    private InsightFacade insight;
    
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws ServletException, IOException {
        setAppConfig(request);
        // Returning true lets the handler chain continue whatever the configuration turns out to
        // be.
        return true;
    }

    private void setAppConfig(HttpServletRequest request) {
        // load the app config once and cache it
        if (appConfig == null) {
            // A fetch happens only while the cached value is null, so if the facade returns null
            // it is asked again on the next request.
            appConfig = insight.getApplicationConfiguration();
        }
        // This runs on every request, including cache hits, because the value is attached per
        // request rather than once.
        SessionManager.setAppConfig(request, appConfig);
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    }
    
    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }
}
