/*
 * Shared base for multi-action controllers that bind request parameters onto a form object with
 * Commons BeanUtils. It runs each configured Spring validator that supports the object's class and
 * chooses a success or failure view from the outcome. Validators are injected through
 * setValidationList; with none set, every submission validates without errors. Helper methods turn
 * repeated parameters into lists before they are bound.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.web.validator.BaseValidator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class BaseController extends MultiActionController
{
  protected LogUtils log = new LogUtils(this);

  private Validator[] validationList;

  /**
   * Binds and then validates the same object. On failure, the view gets the error list under
   * "errors" and the bound object under "formBackingObject", so the form can be shown again.
   */
  protected ModelAndView handleSubmit(Object object, HttpServletRequest request, String successView, String failureView) throws Exception
  {
    populateObject(object, request);
    Errors errors = validateObject(object, request, successView, failureView);
    ModelAndView mv = null;

    if (errors.hasErrors())
    {
      mv = new ModelAndView(failureView);
      mv.addObject("errors", errors.getAllErrors());
      mv.addObject("formBackingObject", object);
    }
    else
    {
      mv = new ModelAndView(successView);
    }
    return mv;
  }

  /**
   * Binds and validates objectCopy first, and binds object only after that passes. A rejected
   * submission therefore leaves the live object untouched, and the form is shown again from the
   * copy.
   */
  protected ModelAndView handleSubmit(Object object, Object objectCopy, HttpServletRequest request, String successView, String failureView) throws Exception
  {
    populateObject(objectCopy, request);
    Errors errors = validateObject(objectCopy, request, successView, failureView);
    ModelAndView mv = null;

    if (errors.hasErrors())
    {
      mv = new ModelAndView(failureView);
      mv.addObject("errors", errors.getAllErrors());
      mv.addObject("formBackingObject", objectCopy);
    }
    else
    {
      populateObject(object, request);
      mv = new ModelAndView(successView);
    }
    return mv;
  }

  protected void populateObject(Object object, HttpServletRequest request) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
  {
    populateObject(object, null, request);
  }

  /**
   * A caller can pass a prepared map in place of the raw parameter map, for example one reshaped
   * by populateMultiValue. BeanUtils copies each entry onto the matching bean property.
   */
  protected void populateObject(Object object, Map requestData, HttpServletRequest request) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
  {
    // Populate data from 'requests' if there is no request data passed in.
    if (requestData == null)
    {
      requestData = request.getParameterMap();
    }
    BeanUtils.populate(object, requestData);
  }

  /**
   * The binder is created only to get an empty binding result to collect errors in. Validators
   * that do not support the object's class are skipped, and BaseValidator instances also receive
   * the request locale. Synchronizing on the controller makes concurrent submissions validate one
   * at a time.
   */
  private synchronized Errors validateObject(Object object, HttpServletRequest request, String goodView, String badView) throws Exception
  {
    ServletRequestDataBinder binder = createBinder(request, object);
    BindException errors = new BindException(binder.getBindingResult());

    if (validationList != null)
    {
      for (Validator v : validationList)
      {
        if (v.supports(object.getClass()))
        {
          if (v instanceof BaseValidator)
          {
            ((BaseValidator) v).validate(object, errors, request.getLocale());
          }
          else
          {
            v.validate(object, errors);
          }
        }
      }
    }
    return errors;
  }

  /**
   * Replaces the String[] under fieldName with a list of Integers, so {"3","7"} becomes [3, 7]. An
   * absent key still gets an empty list, and a non-numeric entry makes new Integer throw
   * NumberFormatException.
   */
  protected void populateMultiValueInteger(String fieldName, HashMap requestData)
  {
    ArrayList values = new ArrayList();

    if (requestData.get(fieldName) != null)
    {
      for (String s : (String[]) requestData.get(fieldName))
      {
        values.add(new Integer(s));
      }
    }
    requestData.put(fieldName, values);
  }

  /**
   * Reshapes the value the same way as populateMultiValueInteger but keeps the entries as strings.
   */
  protected void populateMultiValue(String fieldName, HashMap requestData)
  {
    ArrayList values = new ArrayList();

    if (requestData.get(fieldName) != null)
    {
      for (String s : (String[]) requestData.get(fieldName))
      {
        values.add(s);
      }
    }
    requestData.put(fieldName, values);
  }

  // B E A N S
  public void setValidationList(Validator[] validationList)
  {
    this.validationList = validationList;
  }
}
