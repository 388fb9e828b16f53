package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.domain.logic.InsightFacade;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Handles requests for sharing public content.
 * 
 */
public class ContentDistributionController extends BaseController
{
  private InsightFacade insight;
  private String requestPublicContentView;

  public void setInsight(InsightFacade insight)
  {
    this.insight = insight;
  }

  /**
   * Bean method.
   * 
   * @param requestPublicContentView view name
   */
  public void setRequestPublicContentView(String requestPublicContentView)
  {
    this.requestPublicContentView = requestPublicContentView;
  }

  /**
   * Initiates the request for the content to be readied for download.
   * 
   * @param request http request object
   * @param response http response object
   * @return spring model and view
   * @throws ServletException
   */
  public ModelAndView handleSharePublicContent(HttpServletRequest request, HttpServletResponse response) throws ServletException
  {
    ModelAndView mv = new ModelAndView(requestPublicContentView);

    String institutionId = request.getParameter("dcid");
    String guid = request.getParameter("dcpw");
    String sourceAddress = request.getRemoteAddr();
    String pathToZip = insight.getPathToPublicContent(institutionId, guid, sourceAddress);
    mv.addObject("folder", pathToZip);

    return mv;
  }

}
