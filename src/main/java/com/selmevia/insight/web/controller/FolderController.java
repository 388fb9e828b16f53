/*
 * Serves the create, edit and delete pages for the logged-in user's folders. The create and edit
 * handlers show a form unless the request is a form submit, in which case they hand off to the
 * matching submit handler. Each submit handler passes the folder to the inherited handleSubmit and
 * saves it through the facade only when the model holds no "errors" entry; otherwise it puts the
 * user's folders back so the form can be shown again. Folders to edit or delete are found by id
 * among the session user's own folders. Redirect targets after a save are checked by isLocalUrl.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.SimpleActionResponse;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.ModelAndView;

public class FolderController extends BaseController {

  /**
   * Injected through setInsight; every save and delete below goes through it, so it must be set
   * before any submit is handled.
   */
  private InsightFacade insight = null;

  /**
   * Default view names; the three setters further down replace them.
   */
  private String createFolderView = "createFolderView";
  private String editFolderView = "editFolderView";
  private String actionTakeView = "actionTakeView";

  public void setInsight(InsightFacade insight) {
    this.insight = insight;
  }

  public ModelAndView handleCreateFolder(HttpServletRequest request, HttpServletResponse response) {
    // The same entry point serves both showing the form and taking its submit, so a submit never
    // reaches the form-building code below.
    if (ParameterManager.isFormSubmit(request)) {
      return handleCreateSubmit(request, response);
    }
    ModelAndView mv = new ModelAndView(createFolderView);
    User user = (User) SessionManager.getAuthenticatedEntity(request);

    // With no authenticated user the view is returned with an empty model, so the form has no
    // folders, form object or return URL.
    if (user == null) {
      return mv;
    }
    List<Folder> folderList = user.getFolders();
    Folder f = new Folder();
    // The new folder's parent comes from the request's folder id, or 0 when the request carries
    // none.
    f.setParentFolderId(ParameterManager.getFolderId(request, 0));

    mv.addObject("folders", folderList);
    mv.addObject("formBackingObject", f);
    mv.addObject("returnUrl", ParameterManager.getReturnUrl(request));
    return mv;
  }

  public ModelAndView handleEditFolder(HttpServletRequest request, HttpServletResponse response) {
    if (ParameterManager.isFormSubmit(request)) {
      return handleEditSubmit(request, response);
    }
    ModelAndView mv = new ModelAndView(editFolderView);
    // -1 marks a missing folder id; the view is then returned with nothing in its model.
    int folderId = ParameterManager.getFolderId(request, -1);
    if (folderId == -1) {
      return mv;
    }
    User user = (User) SessionManager.getAuthenticatedEntity(request);
    if (user == null) {
      return mv;
    }
    List<Folder> folderList = user.getFolders();
    Folder editFolder = null;
    // Only the session user's own folders are searched, so an id that belongs to no folder of
    // theirs yields no form object.
    for (Folder f : folderList) {
      if (f.getId() == folderId) {
        editFolder = f;
        break;
      }
    }
    // When no folder matched, the form object and folder list are left out, but the return URL is
    // still added.
    if (editFolder != null) {
      mv.addObject("formBackingObject", editFolder);
      mv.addObject("folders", folderList);
    }
    mv.addObject("returnUrl", ParameterManager.getReturnUrl(request));
    return mv;
  }

  public ModelAndView handleDeleteFolderSubmit(HttpServletRequest request,
      HttpServletResponse response) {
    User user = (User) SessionManager.getAuthenticatedEntity(request);
    Folder f = null;
    int fid = ParameterManager.getFolderId(request, -1);
    // This loop does not stop at the first match; if two folders had the same id, the last one
    // would win.
    for (Folder folder : user.getFolders()) {
      if (folder.getId() == fid) {
        f = folder;
      }
    }
    // No match, which includes a request with no folder id (-1), is logged and reported as a
    // FAILED "delete group" response.
    if (f == null) {
      log.error(new Exception("Couldn't get folder with id=" + fid));
      return new ModelAndView(actionTakeView, "object", new SimpleActionResponse("delete group", ActionResponse.Status.FAILED));
    }

    // SUCCESS is reported only once deleteFolder returns; an exception from it skips the response
    // built here.
    insight.deleteFolder(f, user, true);
    ModelAndView mv = new ModelAndView(actionTakeView);
    ActionResponse theResponse =
        new SimpleActionResponse("delete group", ActionResponse.Status.SUCCESS);

    mv.addObject("object", theResponse);
    return mv;
  }


  public ModelAndView handleCreateSubmit(HttpServletRequest request, HttpServletResponse response) {
    ModelAndView mv = null;
    // On failure the create form itself is shown again with the submitted values.
    String submitCreateFolderFailureView = createFolderView;
    String returnUrl = ParameterManager.getReturnUrl(request);
    // A return URL that is missing or not local is replaced by "/", so the redirect after saving
    // stays on this server.
    String submitCreateFolderSuccessView =
        "redirect:" + ((StringUtils.isNotEmpty(returnUrl) && isLocalUrl(returnUrl, request)) ? returnUrl : "/");
    User user = (User) SessionManager.getAuthenticatedEntity(request);
    Folder f = new Folder();
    // The owner is set from the session user before handleSubmit runs, so the request cannot pick
    // another owner.
    f.setUserId(user.getId());
    try {
      mv =
          handleSubmit(f, request, submitCreateFolderSuccessView, submitCreateFolderFailureView);
    } catch (Exception e) {
      log.error(e);
      return mv;
    }
    // Saving happens only when handleSubmit left no "errors" entry in the model; on errors the
    // folder list is added back, as in handleCreateFolder.
    if (mv.getModelMap().get("errors") == null) {
      insight.saveFolder(f, (User) SessionManager.getAuthenticatedEntity(request));
      mv.addObject("messageKey", "folders.properties.saved.success");
    } else {
      mv.addObject("folders", user.getFolders());
    }

    mv.addObject("formBackingObject", f);
    mv.addObject("returnUrl", returnUrl);
    return mv;
  }

  public ModelAndView handleEditSubmit(HttpServletRequest request, HttpServletResponse response) {
    ModelAndView mv = null;
    String submitEditFolderFailureView = editFolderView;
    String returnUrl = ParameterManager.getReturnUrl(request);
    String submitEditFolderSuccessView =
        "redirect:" + ((StringUtils.isNotEmpty(returnUrl) && isLocalUrl(returnUrl, request)) ? returnUrl : "/");
    // An id that matches none of the user's folders, or no id at all, falls through to the create
    // path, so such a submit makes a new folder.
    Folder f = getFolderForEditing(request);
    if (f == null) {
      return handleCreateSubmit(request, response);
    }

    try {
      // A copy of f, made with BeanUtils.cloneBean before handleSubmit runs, is passed alongside
      // the folder itself.
      mv =
          handleSubmit(f, BeanUtils.cloneBean(f), request, submitEditFolderSuccessView,
              submitEditFolderFailureView);
    } catch (Exception e) {
      log.error(e);
      return mv;
    }

    if (mv.getModelMap().get("errors") == null) {
      insight.saveFolder(f, (User) SessionManager.getAuthenticatedEntity(request));
      mv.addObject("messageKey", "folders.properties.saved.success");
    } else {
      mv.addObject("folders", ((User) SessionManager.getAuthenticatedEntity(request)).getFolders());
    }
    mv.addObject("formBackingObject", f);
    mv.addObject("returnUrl", returnUrl);
    return mv;
  }

  /**
   * Same lookup as in handleDeleteFolderSubmit: returns null when the request has no folder id or
   * none of the user's folders matches.
   */
  private Folder getFolderForEditing(HttpServletRequest request) {
    User user = (User) SessionManager.getAuthenticatedEntity(request);
    Folder f = null;
    int folderId = ParameterManager.getFolderId(request, -1);
    for (Folder folder : user.getFolders()) {
      if (folder.getId() == folderId) {
        f = folder;
      }
    }
    return f;
  }

  public void setCreateFolderView(String createFolderView) {
    this.createFolderView = createFolderView;
  }

  public void setEditFolderView(String editFolderView) {
    this.editFolderView = editFolderView;
  }

  public void setActionTakeView(String actionTakeView) {
    this.actionTakeView = actionTakeView;
  }

  private static boolean isLocalUrl(String url, HttpServletRequest request) {
    String u = url.trim();
    // A control character such as a tab or newline anywhere in the trimmed text rejects the URL.
    for (int i = 0; i < u.length(); i++) {
      if (Character.isISOControl(u.charAt(i))) {
        return false;
      }
    }
    // A leading "//" or "/\" is read by browsers as the start of another host, so only
    // single-slash paths count as local.
    if (u.startsWith("/")) {
      return !u.startsWith("//") && !u.startsWith("/\\");
    }
    try {
      URI uri = new URI(u);
      // With no scheme and no authority the URL is relative, such as "edit?fid=2", and so stays on
      // this server.
      if (uri.getScheme() == null && uri.getRawAuthority() == null) {
        return true;
      }
      String scheme = uri.getScheme();
      return (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
          && uri.getHost() != null
          && uri.getHost().equalsIgnoreCase(request.getServerName());
    } catch (URISyntaxException e) {
      // Text that java.net.URI cannot parse, such as text with an inner space, is rejected.
      return false;
    }
  }

}
