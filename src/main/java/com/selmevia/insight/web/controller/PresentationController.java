/*
 * Serves the presentation pages as Spring ModelAndView handlers for listing, creating, editing,
 * cloning, deleting, exporting and searching presentations. Handlers read request values through
 * ParameterManager and session state through SessionManager, hand persistence to the
 * InsightFacade, and return views whose names are set through the setters. Form binding goes
 * through the inherited handleSubmit overloads; a non-null "errors" model entry means binding or
 * validation failed, and the callers then skip saving. Access checks live in
 * getPresentationForEditing (owner only) and getPresentationForViewing (facade lookup with the
 * session-stored password), and both throw AuthenticationFailureException on refusal.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.dao.exceptions.AuthenticationFailureException;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.SimpleActionResponse;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.SlideImage;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.SearchCriteria;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;
import com.techempower.ReflectiveComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.web.servlet.ModelAndView;

public class PresentationController extends BaseController {

	/**
	 * Default view name; the create-submit failure path and the search handler use these constants
	 * directly, so the matching setters do not change those paths.
	 */
	private static final String PRESENTATION_VIEW = "presentationView";

	private static final String CREATE_PRESENTATION_VIEW = "createPresentationView";

	private static final String EDIT_PRESENTATION_VIEW = "editPresentationView";

	private String powerpointPresentationExportView = "powerpointPresentationExportView";

	private String keynotePresentationExportView = "keynotePresentationExportView";

	private String presentationPasswordRequiredView = "presentationPasswordRequiredView";

	private String actionTakeView = "actionTakeView";

	private InsightFacade insight;

	/**
	 * Caps how many public presentations the landing and search pages request from the facade.
	 */
	private int presentationSampleSize = 20;

	private String presentationView = PRESENTATION_VIEW;

	private String createPresentationView = CREATE_PRESENTATION_VIEW;

	private String editPresentationView = EDIT_PRESENTATION_VIEW;

	private String clonePresentationView = "clonePresentationView";

	private String editPresentationSuccessView = "editPresentationSuccessView";

	/**
	 * Path that handleSubmit prefixes with "redirect:" after a presentation is created.
	 */
	private String submitCreatePresentationSuccess = "/servlet/presentations";

	private String clonePresentationSuccessView ="clonePresentationSuccessView";
	
	private String totalPresentationView = "totalPresentationView";

	protected final Log logger = LogFactory.getLog(getClass());

	public void setEditPresentationSuccessView(String editPresentationSuccessView) {
		this.editPresentationSuccessView = editPresentationSuccessView;
	}
	
	public void setEditPresentationView(String editPresentationView) {
		this.editPresentationView =editPresentationView;
	}
	public void setInsight(InsightFacade insight) {
		this.insight = insight;
	}

	public void setPresentationsView(String view) {
		this.presentationView = view;
	}

	public void setCreatePresentationView(String createPresentationView) {
		this.createPresentationView = createPresentationView;
	}

	public void setPresentationSampleSize(int presentationSampleSize) {
		this.presentationSampleSize = presentationSampleSize;
	}

	public void setTotalPresentationView(String totalPresentationView) {
		this.totalPresentationView = totalPresentationView;
	}

	/**
	 * Public data (user map, public sample, total count) is always loaded; the user's
	 * presentations and folders are added only when the session holds a user, otherwise those
	 * model entries stay null.
	 */
	public ModelAndView handlePresentations(HttpServletRequest request,HttpServletResponse response) throws ServletException, DataAccessException, SQLException {
		Map<Integer, String> users = insight.getAllUsers();
		Collection<Presentation> publicPresentations = insight.getPublicPresentations(presentationSampleSize);
		Collection<Presentation> userPresentations = null;
		List<Folder> myFolders = null;
		int totalSize = insight.getTotalPresentation();
		User user = SessionManager.getUser(request);
		if(user!=null) {
			userPresentations = insight.getPresentations(user);
			myFolders = user.getFolders();
		}
		ModelAndView mv = new ModelAndView(presentationView);
		mv.addObject("usersList", users);
		mv.addObject("publicPresentations",publicPresentations);
		mv.addObject("publicPresentationsCount", publicPresentations.size());
		mv.addObject("totalPresentationCount", totalSize);
		mv.addObject("userPresentations", userPresentations);
		mv.addObject("myFolders", myFolders);
		return mv;
    }

	/**
	 * Dereferences the session user directly, so this page assumes a logged-in user.
	 */
	public ModelAndView handleCreatePresentation(HttpServletRequest request, HttpServletResponse response) throws SQLException {
		Collection<Folder> folders = SessionManager.getUser(request).getFolders();
		ModelAndView mv = new ModelAndView(createPresentationView);
		mv.addObject("myFolders",folders);
		mv.addObject("returnUrl", ParameterManager.getReturnUrl(request));
		return mv;
	}
	
	/**
	 * Prefills the clone form with the source presentation, which must pass the viewing check; the
	 * clonePresentation flag makes the form post back through handleSubmit to the clone branch.
	 */
	public ModelAndView handleClonePresentation(HttpServletRequest request, HttpServletResponse response) {
		Presentation pres = getPresentationForViewing(request);
		Collection<Folder> folders = SessionManager.getUser(request).getFolders();
		ModelAndView mv = new ModelAndView(clonePresentationView);
		mv.addObject("formBackingObject", pres);
		mv.addObject("myFolders", folders);
		mv.addObject("clonePresentation",true);
		return mv;
	}
	
	/**
	 * Binds the submitted form into an empty Presentation, so the source id and the clone's fields
	 * come from the form, while the slides are read from the stored presentation found by that id.
	 */
	public ModelAndView handleClonePresentationSubmit(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// incoming user request for clone submit
		String submitClonePresentationSuccessView = "redirect:"+ clonePresentationSuccessView;
		String submitClonePresentationFailureView = clonePresentationView;
		User user = SessionManager.getUser(request);
		// source presentation
		Presentation sourcePresentation = new Presentation();
		// actual clone submit workflow
		ModelAndView mv = handleSubmit(sourcePresentation, request, submitClonePresentationSuccessView, submitClonePresentationFailureView );
		// setup folders user return list of folders
		mv.addObject("myFolders", user.getFolders());
		
		// validation failure
		if(mv.getModelMap().get("errors") !=null) {
			// Restores the clone flag and the source presentation so the failed form renders again
			// in clone mode.
			mv.addObject("clonePresentation",true);
			log.info("clone of presentation "+sourcePresentation.getId()+" failed.");
			mv.addObject("formBackingObject", getPresentationForViewing(request, sourcePresentation.getId()));
			return mv;
		}
		// the source presentation must be viewable by the current user
		Presentation viewablePresentation = getPresentationForViewing(request, sourcePresentation.getId());
		// now clone .. 
		// new clone presentation
		Presentation presentationClone =(Presentation) BeanUtils.cloneBean(sourcePresentation);
		// for insertion of new row, need the id to be -1
		presentationClone.setId(-1);
		// this presentation belongs to the user
		presentationClone.setUserId(user.getId());
		
		// Saved before the slides because each slide clone takes presentationClone.getId() as its
		// parent id once the save has run.
		insight.savePresentation(presentationClone);
		// now bring in all the slides from the sourcePresentation
		List<Slide> sourceSlides = this.insight.getSlides(user, viewablePresentation, false);
		// loop through this 
		for(Slide slide : sourceSlides) {
			// SLIDE --> new clone
			Slide slideClone = (Slide) BeanUtils.cloneBean(slide);
			// An id of -1 marks a new row, the same convention used for the presentation clone.
			slideClone.setId(-1);
			slideClone.setPresentationId(presentationClone.getId());
			// The slide is saved before its images so that imageClone.setSlideId reads the saved
			// slide's id.
			insight.saveSlide(slideClone);
			// SLIDE IMAGES
			// now for each slide loop through its images and create slide images ..
			List<SlideImage> sourceImages = slide.getSlideImages();
			// Images come from the source slide; each copy is attached to slideClone, and
			// saveSlideImages then stores them in one call for that slide.
			for(SlideImage image : sourceImages) {
				SlideImage imageClone = (SlideImage) BeanUtils.cloneBean(image);
				imageClone.setId(-1);
				imageClone.setSlideId(slideClone.getId());
				slideClone.add(imageClone);
			}
			// SAVE IMAGES HERE 
			insight.saveSlideImages(slideClone);
		}
		
		// all good by default the mv will be a success view ..
		return mv;
	}	
	
	/**
	 * A form submit goes straight to the submit handler; any other request shows the edit form for
	 * a presentation the user owns.
	 */
	public ModelAndView handleEditPresentation(HttpServletRequest request,HttpServletResponse response) throws Exception{
		ModelAndView mv;
		if (ParameterManager.isFormSubmit(request)) {
			return handleEditPresentationSubmit(request, response);
		}
		mv = new ModelAndView(editPresentationView);
		Presentation pres = this.getPresentationForEditing(request);
		mv.addObject("formBackingObject",pres);
		mv.addObject("myFolders",SessionManager.getUser(request).getFolders());
		mv.addObject("returnUrl",ParameterManager.getReturnUrl(request));
		return mv;
	}

	/**
	 * handleSubmit gets the loaded presentation plus a BeanUtils copy of it; the presentation is
	 * saved only when no "errors" entry appears.
	 */
	public ModelAndView handleEditPresentationSubmit(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String submitEditPresentationSuccessView = "redirect:"+ editPresentationSuccessView;
		String submitEditPresentationFailureView =editPresentationView;
		ModelAndView mv = null;
		Presentation pres = getPresentationForEditing(request);
		mv = handleSubmit(pres,BeanUtils.cloneBean(pres), request, submitEditPresentationSuccessView, submitEditPresentationFailureView );
		if(mv.getModelMap().get("errors") ==null) {
			insight.savePresentation(pres);
			mv.addObject("formBackingObject",pres);
		} else {
			 // On failure the folder list is added again so the edit form can render its folder
			 // choices.
			 mv.addObject("myFolders",SessionManager.getUser(request).getFolders());
		}

		mv.addObject("returnUrl",ParameterManager.getReturnUrl(request));
		return mv;
	}

	/**
	 * Ownership is checked by getPresentationForEditing before the delete; if no exception is
	 * thrown, the response always reports SUCCESS.
	 */
	public ModelAndView handleDeletePresentationSubmit(HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mv = new ModelAndView(actionTakeView);
		Presentation pres = this.getPresentationForEditing(request);
		insight.deletePresentation(pres);
		ActionResponse theResponse = new SimpleActionResponse("delete presentation", ActionResponse.Status.SUCCESS);
		mv.addObject("object",theResponse);
		return mv;
	}

	/**
	 * Uses the password from the request (not the session) and an id of -1 when the parameter is
	 * missing; a missing user, a missing presentation or a different owner all throw.
	 */
	private Presentation getPresentationForEditing(HttpServletRequest request) throws AuthenticationFailureException{
		User user = SessionManager.getUser(request);
		Presentation pres = insight.getPresentation(user,ParameterManager.getPresentationId(request, -1), ParameterManager.getPresentationPassword(request));
		if(user == null || pres == null || pres.getUserId() != user.getId()) {
			throw new AuthenticationFailureException("Error: access is denied to edit this presentation.");
		}
		return pres;
	}

	/**
	 * Delegates with the request's presentation id, which defaults to -1.
	 */
	private Presentation getPresentationForViewing(HttpServletRequest request) throws AuthenticationFailureException {
		return getPresentationForViewing(request,ParameterManager.getPresentationId(request, -1));
	}

	/**
	 * The password comes from what the session stored for this pid, so a viewer who entered it
	 * earlier needs no password parameter now.
	 */
	private Presentation getPresentationForViewing(HttpServletRequest request,int pid) throws AuthenticationFailureException {
		User user = SessionManager.getUser(request);
		String password = SessionManager.getStoredPresentationPassword(request,pid);
		Presentation pres = insight.getPresentation(user,pid,password);
		if (pres==null) {
			throw new AuthenticationFailureException("Error: access is denied to view this presentation.");
		}
		return pres;
	}
	

	/**
	 * With a clonePresentation parameter present, the request is handed to the clone workflow;
	 * otherwise it is a create.
	 */
	public ModelAndView handleSubmit(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// if request for clone presentation -- then return the clone submit function
		if(request.getParameter("clonePresentation")!=null) {
			return handleClonePresentationSubmit(request,response);
		}
		Presentation p = new Presentation();
		String submitCreatePresentationSuccessView = "redirect:"+ submitCreatePresentationSuccess;
		String submitCreatePresentationFailureView = CREATE_PRESENTATION_VIEW;
		ModelAndView mv = null;
		mv = handleSubmit(p, request, submitCreatePresentationSuccessView, submitCreatePresentationFailureView);
		if(mv.getModelMap().get("errors") ==null) {
			// The owner is taken from the authenticated entity, not from bound form data.
			p.setUserId(SessionManager.getAuthenticatedEntity(request).getId());
			insight.savePresentation(p);
			// Each new presentation starts with one empty slide whose description is the localized
			// first-slide name.
			Slide newEmptySlide = new Slide();
			newEmptySlide.setPresentationId(p.getId());
			newEmptySlide.setDescription(MessageManager.getMessage(MessageManager.MessageKeys.PRESENTATION_FIRST_SLIDE_DISPLAY_NAME, request));
			insight.saveSlide(newEmptySlide);
			// SET THE WORKSPACE ADDITION HERE
			SessionManager.setPresentationToAddToWorkspace(request,p);
		} 
		// Folders and return URL are added on success and failure alike.
		Collection<Folder> folders = SessionManager.getUser(request).getFolders();
		mv.addObject("myFolders",folders);
		mv.addObject("returnUrl",ParameterManager.getReturnUrl(request));
		return mv;
	}

	/**
	 * A format of exactly "keynote" picks the Keynote view; any other value, or none, picks the
	 * PowerPoint view.
	 */
	public ModelAndView handleExportPresentation(HttpServletRequest request, HttpServletResponse response) {
		String exportFormat = ParameterManager.getFormat(request);
		ModelAndView mv;
		if(exportFormat!=null && exportFormat.equals("keynote")) {
			mv = new ModelAndView(keynotePresentationExportView);
		} else {
			mv = new ModelAndView(powerpointPresentationExportView);
		}
		Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
		// Without export permission, or if the presentation cannot be loaded, the chosen view is
		// returned with no displayName or slideList.
		if (!authenticable.getCredentials().isExportAllowed()) { 
			return mv;
		} 
		int presId = ParameterManager.getPresentationId(request, -1);
		String password = SessionManager.getStoredPresentationPassword(request, presId);
		Presentation p = insight.getPresentation(authenticable, presId, password);
		if (p == null) {
			return mv;
		}
		mv.addObject("displayName",p.getDisplayName());
		mv.addObject("slideList",insight.getSlides(authenticable,p,false));
		return mv;
	}

	/**
	 * Searches for a supplied keyword. The method supports combined search (Search on Title & Description) and search on username 
	 * alone. ModelandView is updated wether the request is public or workspace based. 
	 * @param request
	 * @param response
	 * @return mv with all the required attributes updated to the model
	 * @throws Exception
	 */
	public ModelAndView handleSearchPresentations(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String mySearchText = request.getParameter("mySearchText");
		String myIncludeLocked = request.getParameter("myIncludeLocked");
		String searchText = request.getParameter("searchText");
		String userSearchText= request.getParameter("userSearchText");
		String includeLocked = request.getParameter("includeLocked");

		/*
		 * Search criteria for public presentations
		 */
		SearchCriteria presSearchCriteria = new SearchCriteria();

		/*
		 * Search criteria for workspace related presentations
		 */
		SearchCriteria myPresSearchCriteria = new SearchCriteria();

		// Public criteria take the search texts as submitted, blank values included.
		presSearchCriteria.setSearchText(searchText);
		presSearchCriteria.setUserSearchText(userSearchText);
		// The flag depends only on the parameter being present, so includeLocked=false still sets
		// it to true.
		boolean publicIncludeLocked = includeLocked !=null;
		presSearchCriteria.setIncludeLocked(publicIncludeLocked);	
		
		boolean pubSearch = false;
		/*
		 * indicates if it's a search request or just landed on the presentations page
		 */
		pubSearch =  !StringUtils.isBlank(searchText) || !StringUtils.isBlank(userSearchText)  ;
		// Binds the request into both criteria objects; success and failure both render the
		// presentation page.
		ModelAndView mv = handleSubmit(presSearchCriteria,myPresSearchCriteria,request, PRESENTATION_VIEW, PRESENTATION_VIEW );
		/*
		 * set the include locked value
		 */
		boolean myIncludeLockedFlag     = myIncludeLocked !=null;	
		// Set after handleSubmit, so these assignments come after anything that call put into
		// myPresSearchCriteria.
		myPresSearchCriteria.setIncludeLocked(myIncludeLockedFlag);		
		/*
		 * set the myPresSearchCriteria for search text
		 */
		myPresSearchCriteria.setSearchText(mySearchText);
		// The public search flag is true when either text is non-blank, e.g. userSearchText "bob"
		// with empty searchText.
		mv.addObject("publicSearch", pubSearch);
		/*
		 * Initialize all objects for the presentation lists.
		 * When searching populate the respective params, else populate default values for lists
		 */
		List<Presentation> publicPresentations = null;
		List<Presentation> myPresentations = null;
		List<Folder> myFolders = null;
		
		/*
		 * when there is mySearchText param present in the request, we need to search
		 * on the user's presentations using the mySearch criteria else just 
		 * bring all the workspace presentations. 
		 */
		if (!StringUtils.isBlank(mySearchText)) {
			// set the username in the search criteria to current user's username.
			User user = SessionManager.getUser(request);
			// Pins the user search text to the current username so the workspace search only
			// covers the user's own presentations.
			if(user!=null) {
				myPresSearchCriteria.setUserSearchText(user.getUsername());
				// set my presentations with the search DAO call results
				myPresentations = insight.getPresentations(myPresSearchCriteria);
				// set the mySearch flag
				mv.addObject("mySearch", true);			
				myFolders = user.getFolders();
			}
		} else {
			User user = SessionManager.getUser(request);
			if(user!=null) {
				// No workspace search text, so the user's full presentation list is shown.
				myPresentations = insight.getPresentations(user);
				myFolders = user.getFolders();
			}
		}	
		
		// With no public search text the page shows a sorted sample; otherwise the facade search
		// result is shown as returned.
		if(StringUtils.isBlank(searchText) && StringUtils.isBlank(userSearchText)) {				
			List<Presentation> allPresentations = insight.getPublicPresentations(presentationSampleSize);
			publicPresentations = new ArrayList<Presentation>();
			
			// keep only the publicly viewable presentations, up to the sample size
			for (Presentation presentation : allPresentations) {	
				if (presentation.isPubliclyViewable()) {
					publicPresentations.add(presentation);
				}					
				// Checked after each add, so the loop stops at exactly the sample size; with a
				// sample of 20 and 3 of 20 returned not publicly viewable, the list holds 17.
				if (publicPresentations.size() == presentationSampleSize) {
					break;
				}
			}
			
			// sort the public presentations based on the display name 
			Collections.sort(publicPresentations, new ReflectiveComparator("getDisplayName",2));
		} else {		
			// Search results are not filtered by isPubliclyViewable here, unlike the sample
			// branch.
			publicPresentations =  insight.getPresentations(presSearchCriteria);
		}
		
		int totalPresCount = insight.getTotalPresentation();
		
		// Both criteria objects go back to the view so each search form keeps its values.
		mv.addObject("formBackingObject", presSearchCriteria);
		mv.addObject("myFormBackingObject", myPresSearchCriteria);		
		
		mv.addObject("publicPresentationsCount", publicPresentations.size());
		mv.addObject("publicPresentations", publicPresentations);
		mv.addObject("userPresentations", myPresentations);
		mv.addObject("myFolders", myFolders);
		mv.addObject("totalPresentationCount", totalPresCount);

		return mv;
	}

	/**
	 * Landing method for total presentation workspace. 
	 * Lists the publicly viewable presentations.
	 * Multiple search criteria are supported:
	 * 1. Search by Presentation Title & Description
	 * 2. Search by username
	 * @param request
	 * @param response
	 * @return mv 
	 * @throws Exception
	 */
	public ModelAndView handleTotalPresentations(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// search marks a submitted search and reset clears a username search; they are read only
		// for being blank or not.
		String searchText = request.getParameter("searchText");
		String userSearchText= request.getParameter("userSearchText");
		String includeLocked = request.getParameter("includeLocked");
		String search = request.getParameter("search");
		String reset = request.getParameter("reset");
		
		// pubSearch ignores reset when searchText is set; e.g. userSearchText "bob" with reset "x"
		// and no searchText gives false.
		boolean pubSearch = false;		
		SearchCriteria searchCriteria = new SearchCriteria();
		List<Presentation> allPresentations = new ArrayList<Presentation>();
		ArrayList<Presentation> presentations = new ArrayList<Presentation>();		
		
		searchCriteria.setSearchText(searchText);
		searchCriteria.setUserSearchText(userSearchText);
		boolean publicIncludeLocked = includeLocked !=null;
		searchCriteria.setIncludeLocked(publicIncludeLocked);		
		
		/*
		 * indicates if it's a search request or just landed on the presentations page
		 */
		pubSearch =  !StringUtils.isBlank(searchText) || (!StringUtils.isBlank(userSearchText) && StringUtils.isBlank(reset)) ;			

		// The returned ModelAndView is discarded; the call is used only to bind the request into
		// searchCriteria.
		handleSubmit(searchCriteria,request,PRESENTATION_VIEW,PRESENTATION_VIEW);
		
		/*
		 * Populate all the presentations using insight facade
		 */
		if (StringUtils.isNotBlank(search) && 
			 (!StringUtils.isBlank(searchText) || !StringUtils.isBlank(userSearchText))) {
			// Searching needs both a search parameter and a non-blank text; otherwise every
			// presentation is loaded and the criteria are nulled so the form shows empty.
			allPresentations = insight.getPresentations(searchCriteria);
		} else {
			allPresentations = insight.getAllPresentations();
			searchCriteria = null;
		}		
				
		/*
		 * Populate the presentations to be viewed
		 */				
		for(Presentation presentation: allPresentations){
			// Both branches are filtered to publicly viewable presentations before sorting by
			// display name.
			if(presentation.isPubliclyViewable()){
				presentations.add(presentation);
	    	}
	    }
		
		// sort the presentations based on the display name
		Collections.sort(presentations, new ReflectiveComparator("getDisplayName",2)); 
		
		ModelAndView mv = new ModelAndView( totalPresentationView);
		mv.addObject("presentations", presentations);
		mv.addObject("publicSearch",pubSearch);
		mv.addObject("formBackingObject",searchCriteria);
		
		return mv;
	}

	/**
	 * Only renders the password prompt view; it adds no model data.
	 */
	public ModelAndView handlePresentationPasswordRequest(HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mv = new ModelAndView(presentationPasswordRequiredView);
		return mv;
	}

	public void setActionTakeView(String actionTakeView) {
		this.actionTakeView = actionTakeView;
	}

	public void setClonePresentationView(String clonePresentationView) {
		this.clonePresentationView = clonePresentationView;
	}

	public void setClonePresentationSuccessView(
			String clonePresentationSuccessView) {
		this.clonePresentationSuccessView = clonePresentationSuccessView;
	}

	public void setPresentationPasswordRequiredView(
			String presentationPasswordRequiredView) {
		this.presentationPasswordRequiredView = presentationPasswordRequiredView;
	}

}
