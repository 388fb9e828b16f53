/*
 * Shows and saves the signed-in user's settings form. A plain request renders the form with the
 * user's media groups. A form submission goes through the base class's handleSubmit, and when the
 * model carries no "errors" entry the user is saved and the session is refreshed from the new
 * defaults. The return URL is reduced to a local or same-host target before it is used in the
 * redirect. populateObject rewrites the password fields before request data is bound to the user.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * This class handles the user settings form.  It validates form values and passes the form values to
 * the domain layer.
 */
public class UserSettingsController extends BaseController
{
  private String userSettingsView;
  private String userSettingsSuccessView;
  private String userSettingsFailureView;
  
  private InsightFacade insight;
  
  /**
   * Handles the user settings
   */
  public ModelAndView handleUserSettings(HttpServletRequest request, HttpServletResponse response) throws Exception
  {    
    // A submitted form is handled entirely by handleUserSettingsSubmit; only a plain request
    // renders the form.
    if (ParameterManager.isFormSubmit(request))
    {
      return handleUserSettingsSubmit(request, response);
    }
    
    // The authenticated entity is cast to User, so this handler expects a signed-in user rather
    // than another Authenticable.
    User user = (User)SessionManager.getAuthenticatedEntity(request);
    ModelAndView mv = new ModelAndView(userSettingsView);
    mv.addObject("userGroups", insight.getMediaGroups(user));
    mv.addObject("formBackingObject", user);
    mv.addObject("returnUrl", ParameterManager.getReturnUrl(request));
    return mv;
  }
  
  private ModelAndView handleUserSettingsSubmit(HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    User user = (User)SessionManager.getAuthenticatedEntity(request);
    ModelAndView mv = null;
    // The redirect target is built from the checked URL, never from the raw parameter.
    String returnUrl = localReturnUrl(request, ParameterManager.getReturnUrl(request));
    String successView = "redirect:"+returnUrl;
    mv = handleSubmit(user, BeanUtils.cloneBean(user), request, successView, userSettingsFailureView);
    
    // An absent "errors" entry is the only success signal; on failure nothing is saved and the
    // session is left unchanged.
    if (mv.getModelMap().get("errors") == null)
    {
      insight.saveUser(user);
      // the media carried from "log in and add to my default group" goes to the default group chosen
      if (StringUtils.isNotEmpty(ParameterManager.getMediaId(request)) && user.getDefaultGroupId() > 0)
      {
        insight.addMediaToDefaultGroup(ParameterManager.getMediaId(request), user);
      }
      // The session copies are refreshed so that the following pages use the new defaults without
      // reading the user again.
      SessionManager.setPageSize(request, user.getDefaultPageSize());
      SessionManager.setResolutionSize(request, user.getDefaultThumbnailSize());
      SessionManager.setCollectionsInContext(request, user.getDefaultMediaCollections());
      MediaGroup mg = insight.getMediaGroup(user.getDefaultGroupId(), user);
      if( mg!=null)
      {
        SessionManager.setDefaultMediaGroupName(request, mg.getDisplayName());
      }
      
      mv.addObject("messageKey", "userSettings.message.saved.success");
      mv.addObject("userGroups", insight.getMediaGroups(user));
      mv.addObject("formBackingObject",user);
    }
    
    // Added on both success and failure, so the form keeps its return target.
    mv.addObject("returnUrl", returnUrl);
    return mv;
  }

  private String localReturnUrl(HttpServletRequest request, String returnUrl)
  {
    if (returnUrl != null)
    {
      try
      {
        URI uri = new URI(returnUrl);
        if (uri.getScheme() == null && uri.getRawAuthority() == null && !returnUrl.startsWith("//"))
        {
          return returnUrl;
        }
        if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
            && uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName()))
        {
          return returnUrl;
        }
      }
      catch (URISyntaxException e)
      {
      }
    }
    return "/"; // the context root: the redirect puts the context path before it
  }
  
  /** This overridden method handles the password before populating the object: if the password
   * is left blank, we assume the password is unchanged.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void populateObject(Object object, HttpServletRequest request) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
  {
    // The servlet parameter map is unmodifiable, so the password entries are rewritten in a copy.
    HashMap requestDataCopy = new HashMap();
    requestDataCopy.putAll(request.getParameterMap());
    
    populateMultiValue("defaultCollectionIds", requestDataCopy);
    
    // Both password and passwordConfirm must be in the request; if either is missing, this lookup
    // throws instead of binding.
    String password = ((String[])requestDataCopy.get("password"))[0];
    String passwordConfirm = ((String[])requestDataCopy.get("passwordConfirm"))[0];    
    requestDataCopy.remove("passwordConfirm");
    requestDataCopy.remove("password");
    
    User currUser = (User)SessionManager.getAuthenticatedEntity(request);
    
    if(!StringUtils.isEmpty(password))
    {
      // A matching pair sets the new password; for example, "abc" with "abc" binds "abc".
      if(password.equals(passwordConfirm)) //good so just add
      {
          requestDataCopy.put("password", password);
      }
      else if(StringUtils.isEmpty(passwordConfirm) && password.equals(currUser.getPassword())) //current password entered without confirmation
      {
        requestDataCopy.put("password", password);
      }
      else //passwords don't match, put in a blank one
      {
        // A mismatch binds an empty password rather than keeping the old one.
        requestDataCopy.put("password", "");
      }
    }
    else //leave the existing password
    {
      // A blank password field binds the current password, so the stored one is kept.
      requestDataCopy.put("password", currUser.getPassword());
    }
    
    populateObject(object, requestDataCopy, request);
  }
  
  
  public void setInsight(InsightFacade insight)
  {
    this.insight = insight;
  }

  public void setUserSettingsView(String userSettingsView)
  {
    this.userSettingsView = userSettingsView;
  }
  
  public void setUserSettingsFailureView(String userSettingsFailureView)
  {
    this.userSettingsFailureView = userSettingsFailureView;
  }
  
  public void setUserSettingsSuccessView(String userSettingsSuccessView)
  {
    this.userSettingsSuccessView = userSettingsSuccessView;
  }
}
