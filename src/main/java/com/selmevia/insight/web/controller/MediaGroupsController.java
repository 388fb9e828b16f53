/*
 * Spring MVC handler methods for browsing, searching, creating, editing, cloning, reorganizing,
 * exporting and deleting media groups; each takes the servlet request and response and returns a
 * ModelAndView whose model keys the views read. Most handlers resolve the target group through
 * getGroupForViewing or getGroupForEditing, which turn denied access into an
 * AuthenticationFailureException, and then read or write through the injected InsightFacade. Form
 * handlers pass criteria or group objects to the inherited handleSubmit and treat an "errors"
 * model entry as failed validation. View names, the facade and allGroupsCount are set through the
 * setters before requests are handled, and every handler reads them.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.dao.exceptions.AuthenticationFailureException;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.SimpleActionResponse;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.comparator.LunaMediaComparator;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.SearchCriteria;
import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;
import com.techempower.ReflectiveComparator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.web.servlet.ModelAndView;

/**
 * Routes requests to manage media groups.
 */

public class MediaGroupsController extends BaseController {

   /**
    * Logical view names passed to ModelAndView; fields with an initial value keep it unless the
    * matching setter replaces it.
    */
   private String mediaGroupsView = "mediaGroupsView";
   private String createMediaGroupView = "createMediaGroupView";
   private String editMediaGroupView = "editMediaGroupView";
   private String cloneMediaGroupView = "cloneMediaGroupView";
   /**
    * Appended after "redirect:" when a clone is saved in handleEditMediaGroupSubmit; it has no
    * initial value, so it must be configured.
    */
   private String cloneMediaGroupSuccessView;
   /**
    * Prefix of the goTo redirect in handleManageMediaGroup, to which "?mgid=" and the chosen
    * target group id are appended.
    */
   private String manageMediaGroupRedirectView;
   /**
    * Prefix of the goTo redirect in handleOrganizeMediaGroup, built the same way as the manage
    * redirect.
    */
   private String organizeMediaGroupRedirectView;
   private String manageMediaGroupView = "manageMediaGroupView";
   private String organizeMediaGroupView = "organizeMediaGroupView";
   private String reorderMediaGroupView = "reorderMediaGroupView";
   private String passwordRequiredView = "passwordRequiredView";
   private String actionTakeView = "actionTakeView";
   private String mediaExportView = "mediaExportView";
   private String totalMediaGroupsView = "totalMediaGroupsView";
   /**
    * Cap on the public groups shown in the default listings; those listings ask the facade for
    * three times this many so that groups dropped as not publicly viewable leave room to reach the
    * cap.
    */
   private int allGroupsCount; 
   
   /**
    * Every data read and write goes through this facade; it must be injected through setInsight
    * before the first request.
    */
   private InsightFacade insight;
   
   /**
    * Landing page: a capped, sorted list of public groups plus, for a logged-in user, that user's
    * own groups and folders.
    */
   public ModelAndView handleMediaGroups(
         HttpServletRequest request, HttpServletResponse response)
         throws Exception {

      /* fetch a limited batch instead of all media groups */
      List <MediaGroup> allMediaGroups = insight.getMediaGroups(allGroupsCount*3);

      // Keeps publicly viewable groups in the order the facade returned them. For example, with
      // allGroupsCount 10, up to 30 groups are fetched and the first 10 public ones are kept; only
      // then are they sorted, so the sort orders the kept groups and does not pick the
      // alphabetically first ones.
      ArrayList<MediaGroup> publicMediaGroups = new ArrayList<MediaGroup>();
      for (MediaGroup mg : allMediaGroups) {
         if (mg.isPubliclyViewable())
            publicMediaGroups.add(mg);
         // The check runs after each add, so the loop stops as soon as the cap is reached instead
         // of scanning the rest of the batch.
         if (publicMediaGroups.size() == allGroupsCount)
            break;
      }
      
      // sort groups by display name
      Collections.sort(publicMediaGroups, new ReflectiveComparator("getDisplayName", 2));
       
     // Comes from the facade independently of the filtered list, so it can be larger than
     // publicMediaGroupsSize.
     int totalGroupCount = insight.getTotalMediaGroup();
           
      List<MediaGroup> myMediaGroups = null;
      List<Folder> myFolders = null;
      
      // For a visitor the user is null, and the model then carries null for both myMediaGroups and
      // myFolders.
      User user = SessionManager.getUser(request);
      
      // The view name is fixed before the user lookup, so visitors and logged-in users get the
      // same view.
      ModelAndView mv = new ModelAndView(mediaGroupsView);
      if (user != null) {
         myMediaGroups = insight.getMediaGroups(user);
         myFolders = user.getFolders();
      }
      mv.addObject("publicMediaGroups", publicMediaGroups);
      mv.addObject("publicMediaGroupsSize", publicMediaGroups.size());
      mv.addObject("myMediaGroups", myMediaGroups);
      mv.addObject("myFolders", myFolders);
      mv.addObject("totalGroupCount", totalGroupCount);

      return mv;
   }
   
   /*
    * This searches on media groups and my media groups if
    * passed parms are not blank
    */
   public ModelAndView handleSearchMediaGroups(
         HttpServletRequest request, HttpServletResponse response)
         throws Exception {

      // Two independent search forms share this request: the "my" parameters search the user's own
      // groups, the others search public groups.
      String mySearchText = request.getParameter("mySearchText");
      String myIncludeLocked = request.getParameter("myIncludeLocked");
      String searchText = request.getParameter("searchText");
      String userSearchText = request.getParameter("userSearchText");
      String includeLocked = request.getParameter("includeLocked");
      SearchCriteria groupSearchCriteria = new SearchCriteria();
      SearchCriteria myGroupSearchCriteria = new SearchCriteria();

      groupSearchCriteria.setSearchText(searchText);
      groupSearchCriteria.setUserSearchText(userSearchText);

      // A checkbox counts as ticked whenever its parameter is present, even with an empty value.
      boolean publicIncludeLocked =  includeLocked != null ? true: false;
      groupSearchCriteria.setIncludeLocked(publicIncludeLocked);        

      // A public search is reported to the view when either public text field has any
      // non-whitespace content.
      boolean pubSearch = !StringUtils.isBlank(searchText) || !StringUtils.isBlank(userSearchText) ?
            true : false;

      // put criteria objects before any more lengthy operations
      ModelAndView mv = handleSubmit(groupSearchCriteria, myGroupSearchCriteria, request,
            mediaGroupsView, mediaGroupsView);


      // Same presence rule as the public flag; mySearchText is matched against display names.
      boolean myIncludeLockedFlag = myIncludeLocked != null ? true: false;
      myGroupSearchCriteria.setIncludeLocked(myIncludeLockedFlag);     
      myGroupSearchCriteria.setSearchText(mySearchText); // search by display name
      mv.addObject("publicSearch", pubSearch);
      
      List<MediaGroup> publicMediaGroups = null;
      List<MediaGroup> myMediaGroups = null;
      List<Folder> myFolders = null;


      // A non-blank mySearchText runs a criteria search over the user's own groups, matched by
      // username. Otherwise all of the user's groups are listed (none for a visitor).
      if (!StringUtils.isBlank(mySearchText) && SessionManager.getUser(request) != null) { // myMediaGroups search will actually occur
         // Reached only with a logged-in user, because the condition above already rejected a null
         // session user.
         User user = SessionManager.getUser(request);
         // need username here to do media group display name search
         myGroupSearchCriteria.setUserSearchText(user.getUsername()); // search by username
         myMediaGroups = insight.getMediaGroups(myGroupSearchCriteria);
         // mySearch is added only on this branch, so the view can tell a filtered list of the
         // user's groups from a full one.
         mv.addObject("mySearch", true);
         if (user != null) 
            myFolders = user.getFolders();         
      } else {
         // Without a search text the user's groups are listed in full; a visitor gets none and
         // null folders.
         User user = SessionManager.getUser(request);
         if (user != null) {
            myMediaGroups = insight.getMediaGroups(user);
            myFolders = user.getFolders();
         }
      }

      // Without public search text this rebuilds the same capped, sorted public list as
      // handleMediaGroups. With search text, the facade's results are used as returned, with no
      // isPubliclyViewable filter, cap or sort here.
      if (StringUtils.isBlank(searchText) && StringUtils.isBlank(userSearchText)) { // load a limited set of public groups
         List <MediaGroup> allMediaGroups = insight.getMediaGroups(allGroupsCount*3);
         publicMediaGroups = new ArrayList<MediaGroup>();
         for (MediaGroup mg : allMediaGroups) {
            if (mg.isPubliclyViewable())
               publicMediaGroups.add(mg);
            if (publicMediaGroups.size() == allGroupsCount)
               break;
         }    
         // sort groups by display name
         Collections.sort(publicMediaGroups, new ReflectiveComparator("getDisplayName", 2)); 
         
      } else { // public search performed
         // The criteria carry the text fields and the includeLocked flag set above.
         publicMediaGroups = insight.getMediaGroups(groupSearchCriteria);
      }
      
      // The total count is fetched for both branches, so the page shows it whether or not a search
      // ran.
      int totalGroupCount = insight.getTotalMediaGroup();

      // Both criteria objects go back into the model so each form redraws with what was entered.
      mv.addObject("formBackingObject", groupSearchCriteria);
      mv.addObject("myFormBackingObject", myGroupSearchCriteria);
      mv.addObject("publicMediaGroupsSize", publicMediaGroups.size());
      mv.addObject("publicMediaGroups", publicMediaGroups);
      mv.addObject("myMediaGroups", myMediaGroups);
      mv.addObject("myFolders", myFolders);
      mv.addObject("totalGroupCount", totalGroupCount);

      return mv;
   }   
   
   /*
    * Moves a media item to a new position within a group
    */
   public ModelAndView handleReorderMediaGroup(HttpServletRequest request,
         HttpServletResponse response) throws Exception {

      // The response starts as a failure message and is replaced only after both the move and the
      // save complete. getGroupForEditing runs outside the try, so a denied edit propagates as an
      // exception rather than becoming a failure response.
      ModelAndView mv = new ModelAndView(reorderMediaGroupView);
      MediaGroup group = getGroupForEditing(request);
      ActionResponse theResponse = new SimpleActionResponse(
            MessageManager.getMessage(
                  MessageManager.MessageKeys.GROUPS_MOVE_MEDIA_FAILED, request),
            ActionResponse.Status.FAILED);

      try {
         // Both id parameters are passed to moveMedia unparsed; how they are interpreted and
         // validated is up to MediaGroup.
         String wmid = request.getParameter("wmid");
         String pmid = request.getParameter("pmid");

         // rearrange media in group
         group.moveMedia(wmid, pmid);
         // persist this change
         insight.saveMediaGroup(group);  
         
         // Reached only when moveMedia and saveMediaGroup both returned without throwing.
         theResponse = new SimpleActionResponse(
               MessageManager.getMessage(
                     MessageManager.MessageKeys.GROUPS_MOVE_MEDIA_SUCCESS, request),
               ActionResponse.Status.SUCCESS);
             
      } catch (Exception e) {
         // Any exception from the move or the save is logged and swallowed, so the client receives
         // the preset failure response.
         log.error(e);
      } 
      mv.addObject("object", theResponse);
      return mv;
   }
   

   /*
    * Organize media by metadata or order
    */
   public ModelAndView handleOrganizeMediaGroup(HttpServletRequest request,
         HttpServletResponse response) throws Exception {

      // Sorts the group's media by up to ten metadata fields and persists that order, or redirects
      // to another group.
      ModelAndView mv = new ModelAndView(organizeMediaGroupView);
      User user = SessionManager.getUser(request);
      // The user is non-null past this line, because getGroupForEditing throws when there is no
      // session user.
      MediaGroup group = getGroupForEditing(request);
      
      String actionType = request.getParameter("actionType");
      // goTo returns before any sort or save; a missing targetGroup parameter yields mgid=-1 in
      // the redirect.
      if (actionType != null && actionType.equals("goTo")) {
         return new ModelAndView(organizeMediaGroupRedirectView + "?mgid="
               + ParameterManager.getIntId(request, ParameterManager.ParamNames.targetGroup, -1));
      }
      
      // sort pressed
      if (actionType != null && actionType.equals("sort")) {
              
         // extract sort keys
         int[] sortFieldIds = new int[10];
         // Keys are read from sort1 through sort10 in order, and the first missing parameter ends
         // the list. Unfilled slots keep Java's default 0 and non-numeric values become -1:
         // sort1=3, sort2=7 with no sort3 gives {3, 7, 0, 0, 0, 0, 0, 0, 0, 0}.
         for (int i = 1; i < 11; i++) { 
            if (request.getParameter("sort" + i) == null)
               break;
            sortFieldIds[i-1] = NumberUtils.toInt(request.getParameter("sort" + i), -1);
            // Each parsed key is echoed into the model so the sort selectors keep their choices on
            // redisplay.
            mv.addObject("sort" + i, sortFieldIds[i-1]);
         }      
         // gotta get ALL media for group here
         List<Media> allMedia = insight.getMediaForGroup(user, group, true);
         // The comparator receives the whole ten-slot array, including the zero slots; how it
         // treats them is up to LunaMediaComparator.
         Collections.sort(allMedia, new LunaMediaComparator(sortFieldIds));   
         // Only the resulting order is stored, as string forms of each media identity; the media
         // items are not modified.
         ArrayList<String> mediaIds = new ArrayList<String>();
         for (Media m : allMedia) 
            mediaIds.add(String.valueOf(m.getIdentity()));

         // save the sort
         group.setSortedMediaIds(mediaIds);
         insight.saveMediaGroup(group);   
      }
      

      // The model is filled after any save, so the media list below is read after the new order
      // was persisted.
      mv.addObject("formBackingObject", group);

      // show metadata field options
      mv.addObject("mediaFields", insight.getMediaFields(user.getMediaCollections()));
       
      // The user's groups feed the group selector used by the goTo action.
      mv.addObject("myMediaGroups", insight.getMediaGroups(user));      
      mv.addObject("media", insight.getMediaForGroup(user, group));
      
      return mv;
   }   

   /*
    * Manage existing media groups
    */
   public ModelAndView handleManageMediaGroup(HttpServletRequest request,
         HttpServletResponse response) throws Exception {

      // Applies copy, move or remove actions to the ticked media of an owned group, or redirects
      // to another group.
      ModelAndView mv = new ModelAndView(manageMediaGroupView);
      User user = SessionManager.getUser(request);
      MediaGroup group = getGroupForEditing(request);

      String actionType = request.getParameter("actionType");
      // goTo redirects before anything is changed; a missing target gives mgid=-1.
      if (actionType != null && actionType.equals("goTo")) {
         return new ModelAndView(manageMediaGroupRedirectView + "?mgid="
               + ParameterManager.getIntId(request, ParameterManager.ParamNames.targetGroup, -1));
      }
      
      // process selections on submit
      if (actionType != null && !actionType.equals("goTo")) {
         // array of media id's from selectedMedia checkboxes
         ArrayList<String> selectedMediaIds = new ArrayList<String>();
         // With no ticked boxes getParameterValues returns null; the list then stays empty rather
         // than null, so the facade calls below receive an empty list.
         if (request.getParameterValues("selectedMedia") != null) {            
            selectedMediaIds = new ArrayList<String>(Arrays.asList(request.getParameterValues("selectedMedia")));
         }
         
         // target group for these actions
         int targetGroup = ParameterManager.getIntId(request, ParameterManager.ParamNames.targetGroup, -1);
         // put in mv so it appears on reloads
         mv.addObject("targetGroup", targetGroup);
         
         // the action
         if (actionType.equals("copyTo")) {
            // copyTo adds the selection to the target group and leaves the current group
            // unchanged; the alert value is a message key for the view.
            insight.addMediaToGroup(selectedMediaIds, targetGroup, user);
            mv.addObject("alert", "mediaGroups.manage.copyToAlert");
         } else if (actionType.equals("moveTo")) {
            // moveTo is a copy followed by a removal in that order; if the add throws, the removal
            // is never reached and the media stay in the source group.
            insight.addMediaToGroup(selectedMediaIds, targetGroup, user);
            // remove the selected media from the current group
            insight.removeMediaFromGroup(group, selectedMediaIds, user);
            mv.addObject("alert", "mediaGroups.manage.moveToAlert");
         } else if (actionType.equals("remove")) {
            // remove sets no alert. Any other actionType value matches none of these branches and
            // just redisplays the page.
            insight.removeMediaFromGroup(group, selectedMediaIds, user);
         }
      }
      
      
      // The model is built after the action, so the media listing shows the group as the facade
      // returns it afterwards.
      mv.addObject("formBackingObject", group);
      mv.addObject("myMediaGroups", insight.getMediaGroups(user));
      mv.addObject("media", insight.getMediaForGroup(user, group));
      return mv;
   }

   /**
    * Opens the edit form in clone mode; nothing is copied or saved here, because
    * handleEditMediaGroupSubmit makes the copy when the cloneGroup parameter is present.
    */
   public ModelAndView handleCloneMediaGroup(HttpServletRequest request,
         HttpServletResponse response) throws Exception {

      ModelAndView mv = new ModelAndView(editMediaGroupView);
      MediaGroup group = getGroupForViewing(request);
      if (group == null)
         throw new AuthenticationFailureException(
               "Error: access is denied to clone this group.");

      mv.addObject("formBackingObject", group);
      mv.addObject("cloneGroup", true);

      // Reads the folders of the session user for the form's folder selector.
      mv.addObject("myFolders", SessionManager.getUser(request).getFolders());
      mv.addObject("returnUrl", ParameterManager.getReturnUrl(request));
      return mv;
   }

   /**
    * Opens the edit form for a group the session user owns.
    */
   public ModelAndView handleEditMediaGroup(HttpServletRequest request,
         HttpServletResponse response) throws Exception {

      ModelAndView mv = new ModelAndView(editMediaGroupView);
      MediaGroup group = getGroupForEditing(request);
      // The authenticated entity is cast to User; the same user is exposed to the view and used
      // for the default-group check.
      User user = (User)SessionManager.getAuthenticatedEntity(request);

      mv.addObject("formBackingObject", group);
      mv.addObject("user", user);
      mv.addObject("myFolders", SessionManager.getUser(request).getFolders());
      mv.addObject("returnUrl", ParameterManager.getReturnUrl(request));
      
      // True when this group is the user's default group, which pre-ticks the default option on
      // the form.
      Boolean isDefault = (user.getDefaultGroupId() == group.getId());
      mv.addObject("isDefaultGroup", isDefault);
      mv.addObject("editGroup", true);
            
      return mv;
   }

   /**
    * Opens the empty create form, optionally pre-selecting a folder and setting where to return
    * after saving.
    */
   public ModelAndView handleCreateMediaGroup(HttpServletRequest request,
         HttpServletResponse response) throws Exception {

      ModelAndView mv = new ModelAndView(createMediaGroupView);
      mv.addObject("myFolders", SessionManager.getUser(request).getFolders());
      // The folder is pre-selected only for ids of 0 or more; the default -1 means no folder
      // parameter was given.
      int folderId = ParameterManager.getFolderId(request, -1);
      if (folderId >= 0)
         mv.addObject("defaultFolderId", folderId);

      // Without a return URL no returnUrl entry is added to the model.
      String retUrl = ParameterManager.getReturnUrl(request);
      if (retUrl != null) {
         String appContext = SessionManager.getApplicationContext(request);
         // Cuts the request URL at the start of the request URI, leaving only the scheme, host and
         // port part used to build absolute page URLs.
         String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
         // The comparison ignores case; a return URL that is the login page is replaced by the
         // groups page, so saving does not lead back to login.
         if (retUrl.equalsIgnoreCase(InsightUtils.constructLoginUrl(domain, appContext, MessageManager.getMessage(
               MessageManager.MessageKeys.LOGIN_URL, null, request)))) {
            mv.addObject("returnUrl", InsightUtils.constructMediaGroupsUrl(
               domain, appContext, MessageManager.getMessage(
                     MessageManager.MessageKeys.GROUPS_PAGE, null, request)));
         } else {
            mv.addObject("returnUrl", ParameterManager.getReturnUrl(request));
         }
      }
             
      // pre-select the default group option for a new group
      mv.addObject("isDefaultGroup", true);
      // Create mode also pre-ticks the default-group option through the flag set just above.
      mv.addObject("createGroup", true);

      return mv;
   }

   /**
    * One submit handler for create, clone and edit. No positive group id means create; otherwise a
    * cloneGroup parameter means clone, and anything else edits. Only when handleSubmit leaves no
    * "errors" entry is the group saved and the user's default group updated.
    */
   public ModelAndView handleEditMediaGroupSubmit(HttpServletRequest request,
         HttpServletResponse response) throws Exception {

      // Success redirects for create and edit use this filtered URL, so they stay on this server
      // or go to the groups page.
      String returnUrl = getLocalReturnUrl(request,
            ParameterManager.getReturnUrl(request));

      String submitEditMediaGroupSuccessView = "redirect:"
            + returnUrl;
      String submitEditMediaGroupFailureView = editMediaGroupView;

      String submitCreateMediaGroupSuccessView = "redirect:"
            + returnUrl;
      String submitCreateMediaGroupFailureView = createMediaGroupView;

      // A saved clone redirects to the configured view and ignores the return URL.
      String submitCloneMediaGroupSuccessView = "redirect:"
            + cloneMediaGroupSuccessView;
      String submitCloneMediaGroupFailureView = cloneMediaGroupView;

      ModelAndView mv = null;

      int groupId = ParameterManager.getMediaGroupId(request, -1);
      MediaGroup group;
      // A missing id (-1) and 0 both take the create path.
      if (groupId <= 0) {
         // create a new media group
         group = new MediaGroup();
         // The owner is set before binding, so the new group belongs to the session user.
         group.setUserId(SessionManager.getUser(request).getId());
         mv = handleSubmit(group, request, submitCreateMediaGroupSuccessView,
               submitCreateMediaGroupFailureView);
         mv.addObject("createGroup", true);
         
         // This only sets a form flag for redisplay; the actual default assignment happens after
         // the save below.
         if (request.getParameter("defaultMediaGroup") != null) {
            // designate this new group as the default
            mv.addObject("isDefaultGroup", true);
         }
      } else if (request.getParameter("cloneGroup") != null) {
         // clone an existing media group
         MediaGroup sourceGroup = getGroupForViewing(request);
         if (sourceGroup == null)
            throw new AuthenticationFailureException(
                  "Error: access is denied to clone this group.");

         // BeanUtils.cloneBean copies the source through its bean properties; the copy gets id -1
         // and the session user as owner, and the source group itself is not changed.
         group = (MediaGroup) BeanUtils.cloneBean(sourceGroup);
         group.setId(-1);
         group.setUserId(SessionManager.getUser(request).getId());
         mv = handleSubmit(group, request, submitCloneMediaGroupSuccessView,
               submitCloneMediaGroupFailureView);
         mv.addObject("cloneGroup", true);
      } else {
         // edit an existing (actual) media group
         group = getGroupForEditing(request);
         // Edit passes the loaded group together with a bean copy of it taken before handleSubmit
         // runs.
         mv = handleSubmit(group, BeanUtils.cloneBean(group), request,
               submitEditMediaGroupSuccessView, submitEditMediaGroupFailureView);
         
         mv.addObject("editGroup", true);
      }

      // Saving happens only when handleSubmit put no "errors" entry in the model; otherwise the
      // form is redisplayed.
      if (mv.getModelMap().get("errors") == null) {
         insight.saveMediaGroup(group);
         
         // set the default group id if one is selected for this group
         User user = SessionManager.getUser(request);
         group.setUserId(user.getId());
         // A present defaultMediaGroup makes a group the default: an empty value means this group,
         // with its id read after saveMediaGroup, and any other value is parsed as an id, so
         // non-numeric text throws NumberFormatException. When it is absent and this group was the
         // default, the default is cleared to -1. For example, a user whose default is group 12
         // who saves group 12 without the box gets -1, and the user is saved.
         String isDefaultGroup = request.getParameter("defaultMediaGroup");
         if ("".equals(isDefaultGroup))
             isDefaultGroup = String.valueOf(group.getId());
         if (isDefaultGroup != null) {
            user.setDefaultGroupId(Integer.parseInt(isDefaultGroup));
            SessionManager.setDefaultMediaGroupName(request, group.getDisplayName());
            insight.saveUser(user);
         } else if (isDefaultGroup == null && user.getDefaultGroupId() == group.getId()) {
            user.setDefaultGroupId(-1);
            insight.saveUser(user);
         }

         // The saved group is exposed only on success; on failure the folders are added again so
         // the form can redraw its folder selector.
         mv.addObject("group", group);
      } else {
         mv.addObject("myFolders", SessionManager.getUser(request).getFolders());
      }
      mv.addObject("returnUrl", returnUrl);

      return mv;
   }
   
   /*
    * Adds selected media item to the user's default group.
    */
   public ModelAndView handleAddMediaToDefaultGroup(HttpServletRequest request,
         HttpServletResponse response) {

      // Adds one media item to the user's default group and reports the outcome as a status and
      // message object.
      ModelAndView mv = new ModelAndView(actionTakeView);
      SimpleActionResponse theResponse = new SimpleActionResponse(
            MessageManager.getMessage(
                  MessageManager.MessageKeys.ADDED_IMAGE_FAILED, request),
            ActionResponse.Status.FAILED);
      
      User user = SessionManager.getUser(request);
      String mid = ParameterManager.getMediaId(request);
      Media media = null;
      
      // make sure we can see the media item
      try {
         // Fetching the item with the user's credentials checks that it is visible to them; a
         // DataAccessException is swallowed, leaving media null and producing the not-found
         // message.
         media = insight.getMedia(user.getCredentials(), mid);
      } catch (DataAccessException dae) {}      
      if (media != null) {
         try {
            // A DataRetrievalFailureException from this call is reported as the user having no
            // default group; any other exception is logged, and the preset failure message stays.
            insight.addMediaToDefaultGroup(mid, user);  
            theResponse.setStatus(ActionResponse.Status.SUCCESS);
            theResponse.setMessage(
                  MessageManager.getMessage(
                        MessageManager.MessageKeys.ADDED_IMAGE_SUCCESSFULLY,
                        request));           
         } catch (DataRetrievalFailureException drfe) {
            theResponse.setStatus(ActionResponse.Status.FAILED);
            theResponse.setMessage(
                  MessageManager.getMessage(
                        MessageManager.MessageKeys.ADDED_IMAGE_FAILED_NO_DEFAULT_GROUP,
                        request));
         } catch (Exception e) {
            log.error(e);
         } 
      } else {
         theResponse.setStatus(ActionResponse.Status.FAILED);
         theResponse.setMessage(
               MessageManager.getMessage(
                     MessageManager.MessageKeys.IMAGE_NOT_FOUND,
                     request));         
      }

      mv.addObject("object", theResponse);
      return mv;
   }

   /**
    * Lists a group's media for export when the group is visible and the credentials allow
    * exporting.
    */
   public ModelAndView handleExportMediaGroup(HttpServletRequest request,
         HttpServletResponse response) throws Exception {

      ModelAndView mv = new ModelAndView(mediaExportView);
      MediaGroup mg = getGroupForViewing(request);
      if (mg == null)
         throw new AuthenticationFailureException(
               "Error: access is denied to export this group.");

      // check permissions, disallow if user not allowed to export
      if (!SessionManager.getCredentials(request).isExportAllowed())
         return mv;
      
      // Reached only when export is allowed; otherwise the view is returned with no mediaList or
      // displayName.
      List<Media> mediaList = insight.getMediaForGroup(
            SessionManager.getAuthenticatedEntity(request), mg);
      mv.addObject("mediaList", mediaList);
      mv.addObject("displayName", mg.getDisplayName());
      return mv;
   }

   public ModelAndView handleDeleteMediaGroupSubmit(HttpServletRequest request,
         HttpServletResponse response) {


      // Deletes an owned group; ownership is enforced by getGroupForEditing, which throws before
      // the delete is attempted.
      ModelAndView mv = new ModelAndView(actionTakeView);
      MediaGroup mg = getGroupForEditing(request);
      insight.deleteMediaGroup(mg);

      // Once the delete returns, the response is always a success with a fixed message, not one
      // from MessageManager.
      ActionResponse theResponse = new SimpleActionResponse("delete group",
            ActionResponse.Status.SUCCESS);
      mv.addObject("object", theResponse);

      return mv;
   }

   public ModelAndView handleGroupPasswordRequest(HttpServletRequest request,
         HttpServletResponse response) {

      // Only renders the password prompt view; the model is empty.
      ModelAndView mv = new ModelAndView(passwordRequiredView);
      return mv;
   }
   
   /*
    * 
    * Separate controller for all groups (search)
    * @param request HttpServletRequest object
    */
   public ModelAndView handleTotalMediaGroups(
         HttpServletRequest request, HttpServletResponse response)
         throws Exception {
      
      // Lists every publicly viewable group, not capped by allGroupsCount, or the public results
      // of a search.
      String searchText = request.getParameter("searchText");
      String userSearchText = request.getParameter("userSearchText");
      String includeLocked = request.getParameter("includeLocked");
      String search = request.getParameter("search");
      String reset = request.getParameter("reset");
      boolean pubSearch = false;
      SearchCriteria searchCriteria = new SearchCriteria();
      List <MediaGroup> allMediaGroups = new ArrayList<MediaGroup>();
      ArrayList<MediaGroup> mediaGroups = new ArrayList<MediaGroup>();         

      searchCriteria.setSearchText(searchText);
      searchCriteria.setUserSearchText(userSearchText);

      boolean publicIncludeLocked = includeLocked != null ? true: false;
      searchCriteria.setIncludeLocked(publicIncludeLocked);        

      pubSearch = !StringUtils.isBlank(searchText) || !StringUtils.isBlank(userSearchText) && StringUtils.isBlank(reset) ?
            true : false;
            
      // put criteria objects before any more lengthy operations
      handleSubmit(searchCriteria, request, mediaGroupsView, mediaGroupsView);

      // The facade search runs only when the "search" parameter is non-blank and a text field has
      // content. Otherwise all groups are loaded and the criteria are set to null, so the form
      // gets a null backing object.
      if (StringUtils.isNotBlank(search) &&  // load "actual" search
            (!StringUtils.isBlank(searchText) ||
            !StringUtils.isBlank(userSearchText))) {
         allMediaGroups = insight.getMediaGroups(searchCriteria);
      } else {
         allMediaGroups = insight.getAllMediaGroups();
         searchCriteria = null;
      }

      // Here the public filter also applies to search results, unlike in handleSearchMediaGroups.
      for (MediaGroup mg : allMediaGroups) {         
         if (mg.isPubliclyViewable())
            mediaGroups.add(mg);
      }
      // sort groups by media group display name
      Collections.sort(mediaGroups, new ReflectiveComparator(
            "getDisplayName", 2));
      
      // The view is created here, after the listing, and handleSubmit's own return value above is
      // discarded.
      ModelAndView mv = new ModelAndView(totalMediaGroupsView);
      mv.addObject("mediaGroups", mediaGroups);
      mv.addObject("publicSearch", pubSearch);
      mv.addObject("formBackingObject", searchCriteria);

      return mv;
   }   

   // -------------------------------------------------------------------------
   // Convenience methods
   // -------------------------------------------------------------------------

   /**
    * Gets the desired group for viewing it. Based on the specific privileges of
    * the current user.
    * 
    * @param request
    *           HttpServletRequest object
    * @throws AuthenticationFailureException
    *            if access to the group is denied
    */
   private MediaGroup getGroupForViewing(HttpServletRequest request)
         throws AuthenticationFailureException {
      // The group id defaults to -1, and any password stored in the session for that id is passed
      // along with the user, who may be null. The facade decides access; a null result becomes an
      // exception, so callers always receive a group.
      int mgid = ParameterManager.getMediaGroupId(request, -1);
      User user = SessionManager.getUser(request);
      String password = SessionManager.getStoredMediaGroupPassword(request,
            mgid);
      MediaGroup group = insight.getMediaGroup(mgid, user, password);

      if (group == null)
         throw new AuthenticationFailureException(
               "Error: access is denied to view this group.");

      return group;
   }

   /**
    * Gets the desired group for editing. Based on the specific privileges of
    * the current user.
    * 
    * @param request
    *           HttpServletRequest object
    * @throws AuthenticationFailureException
    *            if there is no user or the user does not own the group
    */
   private MediaGroup getGroupForEditing(HttpServletRequest request)
         throws AuthenticationFailureException {
      // The facade lookup runs even for a visitor. Edit access requires a user, a found group and
      // matching owner ids; every other combination throws the same exception.
      User user = SessionManager.getUser(request);
      MediaGroup group = insight.getMediaGroup(ParameterManager
            .getMediaGroupId(request, -1), user);

      if (user != null && group != null && group.getUserId() == user.getId())
         return group;

      throw new AuthenticationFailureException(
            "Error: access is denied to edit this group.");
   }

   /**
    * Returns the given return url if it is relative or points to this server,
    * otherwise the url of the media groups page.
    */
   private String getLocalReturnUrl(HttpServletRequest request, String returnUrl) {
      // A missing return URL stays null. A URL with neither scheme nor authority, such as
      // "/groups", is kept as is, while a scheme-relative "//host" form has an authority and is
      // not. An http or https URL is kept only when its host matches the server name, ignoring
      // case and not comparing ports; a URI without a host fails that match.
      if (returnUrl == null)
         return null;
      try {
         URI uri = new URI(returnUrl);
         String scheme = uri.getScheme();
         if (scheme == null && uri.getRawAuthority() == null)
            return returnUrl;
         if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
               && request.getServerName().equalsIgnoreCase(uri.getHost()))
            return returnUrl;
      } catch (URISyntaxException e) {
         // fall through to the media groups page
      }
      // Other schemes, foreign hosts and unparseable URLs all fall back to the absolute
      // groups-page URL built from this request.
      String appContext = SessionManager.getApplicationContext(request);
      String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
      return InsightUtils.constructMediaGroupsUrl(
            domain, appContext, MessageManager.getMessage(
                  MessageManager.MessageKeys.GROUPS_PAGE, null, request));
   }

   // -------------------------------------------------------------------------
   // Configuration Methods
   // -------------------------------------------------------------------------

   public void setInsight(InsightFacade insight) {
      // Injected facade used by every data-reading handler.
      this.insight = insight;
   }

   public void setMediaGroupsView(String mediaGroupsView) {
      this.mediaGroupsView = mediaGroupsView;
   }

   /**
    * The cap used by the default public listings; each of those listings fetches three times this
    * many groups.
    */
   public void setAllGroupsCount(int allGroupsCount) {
      this.allGroupsCount = allGroupsCount;
   }
   
   public void setCreateMediaGroupView(String createMediaGroupView) {
      this.createMediaGroupView = createMediaGroupView;
   }

   public void setEditMediaGroupView(String editMediaGroupView) {
      this.editMediaGroupView = editMediaGroupView;
   }

   public void setActionTakeView(String actionTakeView) {
      this.actionTakeView = actionTakeView;
   }

   public void setManageMediaGroupView(String manageMediaGroupView) {
      this.manageMediaGroupView = manageMediaGroupView;
   }
   
   
   public void setOrganizeMediaGroupView(String organizeMediaGroupView) {
      this.organizeMediaGroupView = organizeMediaGroupView;
   }
   
   public void setPasswordRequiredView(String passwordRequiredView) {
      this.passwordRequiredView = passwordRequiredView;
   }

   public void setMediaExportView(String mediaExportView) {
      this.mediaExportView = mediaExportView;
   }

   public void setTotalMediaGroupsView(String totalMediaGroupsView) {
      this.totalMediaGroupsView = totalMediaGroupsView;
   }

   public void setReorderMediaGroupView(String reorderMediaGroupView) {
      this.reorderMediaGroupView = reorderMediaGroupView;
   }
   
   /**
    * No default exists for this view, so clone submits need it configured.
    */
   public void setCloneMediaGroupSuccessView(String cloneMediaGroupSuccessView) { 
      this.cloneMediaGroupSuccessView = cloneMediaGroupSuccessView;
   }

   public void setCloneMediaGroupView(String cloneMediaGroupView) {
      this.cloneMediaGroupView = cloneMediaGroupView;
   }

   public void setManageMediaGroupRedirectView(String manageMediaGroupRedirectView) {
      this.manageMediaGroupRedirectView = manageMediaGroupRedirectView;
   }

   public void setOrganizeMediaGroupRedirectView(String organizeMediaGroupRedirectView) {
      this.organizeMediaGroupRedirectView = organizeMediaGroupRedirectView;
   }

}
