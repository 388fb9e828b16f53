/*
 * Sends requests to the maintenance page while the facade reports maintenance in progress. A
 * request carrying a site maintenance GUID can also start or end maintenance, as long as it is not
 * for the maintenance page itself. With maintenance on, the GUID is offered to end it. If that is
 * refused, or maintenance was off, maintenance is requested with the GUID only while it is off.
 * The forward decision is then read back from the facade. Requests for the maintenance page are
 * never forwarded, which avoids a forwarding loop.
 */
package com.selmevia.insight.web.servlet;

import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class SiteMaintenanceInterceptor implements HandlerInterceptor {
    protected InsightFacade insight;
    
    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String smguid = ParameterManager.getSiteMaintenanceGuid(request);
        // Path info may be null, and StringUtils.contains returns false for a null string, so such
        // requests count as not being on the maintenance page.
        String currentUrl = request.getPathInfo();
        boolean skipRequestMaintenance = false;
        // This is the default for requests without a GUID, which only follow the current
        // maintenance state.
        boolean forwardToMaintenance = insight.isMaintenanceInProgress();
        
        if (smguid != null && !StringUtils.contains(currentUrl, MessageManager.getMessage(MessageManager.MessageKeys.MAINTENANCE_URL, request))) {
          // The end request is made only while maintenance is on; when the facade accepts it, no
          // new maintenance request is made.
          if (insight.isMaintenanceInProgress() && insight.requestEndMaintenance(smguid)) {
              skipRequestMaintenance = true;
              forwardToMaintenance = false;
          }
            
          // When maintenance is already on and the end request was refused, maintenance is not
          // requested again.
          if (!skipRequestMaintenance && !insight.isMaintenanceInProgress()) {
              insight.requestMaintenance(smguid);
          }
          // This rereads the state after the calls above, so it overrides the value set when an
          // end request was accepted. For example, a GUID sent while maintenance is off starts it,
          // and if the facade then reports it in progress, this request itself is forwarded.
          forwardToMaintenance = insight.isMaintenanceInProgress();
        } else if (StringUtils.contains(currentUrl, MessageManager.getMessage(MessageManager.MessageKeys.MAINTENANCE_URL, request))) {
            // The maintenance page is always served, even during maintenance.
            forwardToMaintenance = false;
        }
        
        if (forwardToMaintenance) {
            // The prefix is the literal "/servlet", not request.getServletPath() as the other
            // interceptors use.
            String url = "/servlet"+MessageManager.getMessage(MessageManager.MessageKeys.MAINTENANCE_URL, request);
            request.getRequestDispatcher(url).forward(request, response);
            return false;
        }
        return true;
    }
}
