package com.selmevia.insight.web;

import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Credentials;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.CollectionUtils;

/**
 * Static accessors for session attributes. Each getter casts, so the stored value must have the
 * type the getter expects. request.getSession() creates a session when none exists, so the getters
 * do this too.
 */
public class SessionManager {

	public static enum SessionAttributeNames {
		/**
		 * Constant names, through toString(), are the attribute keys, so renaming one orphans
		 * values already stored under the old name. appUrlContext is kept in the servlet context
		 * rather than the session.
		 */
		AUTHENTICATED_ENTITY, WORKING_MEDIA_COLLECTIONS, WORKSPACE_IMAGES_TO_ADD, WORKSPACE_PRESENTATION_TO_ADD, WORKING_PRESENTATION, WORKING_SLIDES,
		EXTENDED_COLLECTION_PROPERTIES, COLLECTIONS_IN_CONTEXT,
		
		appUrlContext,
		appConfig, pgs, res, groupId,	presentationId, 
		mediaGroupPasswords,  defaultMediaGroupName, presentationPasswords,		
		
		COLLAPSE_STATE_FOR_TWO_STATE,
		COLLAPSE_STATE_FOR_THREE_STATE
	}

	
	/**
	 * This takes a authenticable object from the session and will return a
	 * User if the Authenticable is a User or null otherwise.
	 * 
	 * @param request
	 * @return User or null
	 */
	public static User getUser(HttpServletRequest request) {
		Authenticable entity = SessionManager.getAuthenticatedEntity(request);
		// Any other Authenticable, or none at all, yields null.
		if (entity instanceof User)
			return (User) entity;
		else
			return null;
	}
	
	
	/**
	 * Returns the Credentials object that is stored in the Authenticable. For
	 * Users, will return the merged credentials.
	 * 
	 * @param request
	 * @return Credentials credential object
	 */
	public static Credentials getCredentials(HttpServletRequest request) {
		Authenticable entity = getAuthenticatedEntity(request);

		// An entity must be in the session; a missing one takes the else branch and is
		// dereferenced.
		if (entity instanceof User) {
			return ((User) entity).getMergedCredentials();
		} else {
			return entity.getCredentials();
		}
	}

	/**
	 * This returns the Authenticable object stored in the session. May be a
	 * User or VolatileUser. To distinguish, check the type stored in the
	 * Authenticable object.
	 * 
	 * @param request
	 * @return Authenticable object or null
	 */
	public static Authenticable getAuthenticatedEntity(HttpServletRequest request) {
		return (Authenticable) request.getSession().getAttribute(SessionAttributeNames.AUTHENTICATED_ENTITY.toString());
	}
	
	/**
	 * This stores the Authenticable object in the session. May be a
	 * User or VolatileUser. To distinguish, check the type stored in the
	 * Authenticable object.
	 * 
	 * @param request
	 * @param entity Authenticable object
	 */
	public static void setAuthenticatedEntity(HttpServletRequest request, Authenticable entity){
		request.getSession().setAttribute(SessionAttributeNames.AUTHENTICATED_ENTITY.toString(), entity);
	
	}
	
	/**
	 * Gets the ApplicationConfiguration object stored in the session and returns it.
	 * 
	 * @param request
	 * @return ApplicationConfiguration
	 */
	public static ApplicationConfiguration getAppConfig(HttpServletRequest request) {
		return (ApplicationConfiguration) request.getSession().getAttribute(SessionAttributeNames.appConfig.toString());
	}

	/**
	 * Stores the ApplicationConfiguration object in the session.
	 * 
	 * @param request
	 * @param appConfig ApplicationConfiguration
	 */
	public static void setAppConfig(HttpServletRequest request, ApplicationConfiguration appConfig){
		request.getSession().setAttribute(SessionAttributeNames.appConfig.toString(),appConfig);
	}

		
	/**
	 * Stores the page size in the user's session
	 * 
	 * @param request
	 * @param pageSize - the number of results to show on a "paged" page
	 */
	public static void setPageSize(HttpServletRequest request, Integer pageSize) {
		request.getSession().setAttribute(SessionAttributeNames.pgs.toString(),pageSize);
	}
	
	/**
	 * Returns the value of the page size (the amount of results if a paged result page) - returns null if no page size set.
	 * 
	 * @param request
	 * @return
	 */
	public static Integer getPageSize(HttpServletRequest request) {
		// Returns null when nothing is stored. A value of another type under this key fails the
		// cast.
		return (Integer) request.getSession().getAttribute(SessionAttributeNames.pgs.toString());
	}

	/**
	 * Stores the resolution size in the user's session
	 * 
	 * @param request
	 * @param resolutionSize
	 */
	public static void setResolutionSize(HttpServletRequest request, Integer resolutionSize) {
		request.getSession().setAttribute(SessionAttributeNames.res.toString(), resolutionSize);
	}

	/**
	 * Returns the value of the resoluton size - returns null if no resoluton size set.
	 * 
	 * @param request
	 * @return
	 */
	public static Integer getResolutionSize(HttpServletRequest request) {
		return (Integer) request.getSession().getAttribute(SessionAttributeNames.res.toString());
	}

	/**
	 * Gets the images id to add the workspace.
	 * 
	 * @param request
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getImagesToAddToWorkpsace(HttpServletRequest request){
		return ((List<String>) request.getSession().getAttribute(SessionAttributeNames.WORKSPACE_IMAGES_TO_ADD.toString()));
	}
	
	/**
	 * Store the image ids of the images to add to a workspace.
	 * 
	 * @param request
	 * @param imagesToAdd
	 */
	public static void setImagesToAddToWorkpsace(HttpServletRequest request, List<String> imagesToAdd){
		request.getSession().setAttribute(SessionAttributeNames.WORKSPACE_IMAGES_TO_ADD.toString(), imagesToAdd);
	}
	
	/**
	 * Presentation to add to a workspace.
	 * 
	 * @param request
	 * @param p
	 */
	public static void setPresentationToAddToWorkspace(HttpServletRequest request, Presentation p){
		if (p != null) {
			// A null presentation is ignored, so this cannot clear a stored one.
			request.getSession().setAttribute(SessionAttributeNames.WORKSPACE_PRESENTATION_TO_ADD.toString(), p);
		}
	}
	
	/**
	 * Gets the presentation assigned to be added to a workspace.
	 *
	 * @param request
	 */
	public static Presentation getPresentationToAddToWorkspace(HttpServletRequest request){
		return (Presentation) request.getSession().getAttribute(SessionAttributeNames.WORKSPACE_PRESENTATION_TO_ADD.toString());
	}
	

	/**
	 * This stores a working presentation for a user. The presentation is only
	 * stored if a User is in the session, the presentation is not null and it
	 * belongs to that user.
	 * 
	 * @param request
	 * @param p
	 */
	public static void setWorkingPresentation(HttpServletRequest request, Presentation p) {
		//Need to verify that the presentation passed in is really for that userid, so make sure user exists, isn't 
		//null and presentation is not null as well
		User user = getUser(request);
		// If this check fails, the previously stored presentation is left in place, not removed.
		if(user != null && p != null) {
			// If the user has logged in and the presentation belongs to that user:
			if (p.getUserId() == user.getId()) {
				request.getSession().setAttribute(SessionAttributeNames.WORKING_PRESENTATION.toString(), p);
			}
		}
	}

	/**
	 * This returns a working presentation for a user. It ensures that the
	 * presentation is for that user. This is where the tie is that was created
	 * with setWorkingPresentation method. It will return a null if the user is
	 * not logged in or didn't have a working presentation stored via
	 * setWorkingPresentation(request, p).
	 * 
	 * @param request
	 * @return Presentation or null
	 */
	public static Presentation getWorkingPresentation(HttpServletRequest request) {
		User user = getUser(request);
		Presentation p = (Presentation) request.getSession().getAttribute(SessionAttributeNames.WORKING_PRESENTATION.toString());

		// Ownership is checked again on read, so a presentation stored for one user is not
		// returned after a different User is put in the session.
		if (user != null && p != null && p.getUserId() == user.getId()) {
			return p;
		} else {
			return null;
		}
	}

	/**
	 * Retrieves the working slides for a user and returns them. It only returns
	 * them if they belong to the presentation returned by
	 * getWorkingPresentation(request). Returns null otherwise.
	 * 
	 * @param request
	 * @return List of slides or null
	 */
	@SuppressWarnings("unchecked")
	public static List<Slide> getWorkingSlides(HttpServletRequest request) {
		List<Slide> slides = (List<Slide>) request.getSession().getAttribute(SessionAttributeNames.WORKING_SLIDES.toString());
		Presentation p = getWorkingPresentation(request);

		// Let's be sure the last presentation that was edited is the one
		// that these slides belong to
		if (p != null && !CollectionUtils.isEmpty(slides) && (slides.get(0).getPresentationId() == p.getId())) {
			return slides;
		} else {
			return null;
		}
	}

	/**
	 * Gets the slide by id if stored in the session and a working slide.
	 * 
	 * @param request
	 * @param slideId
	 * @return Slide if found or null
	 */
	public static Slide getWorkingSlide(HttpServletRequest request, int slideId) {
		Slide toReturn = null;

		List<Slide> slides = getWorkingSlides(request);
		if (slides != null) {
			for (Slide s : slides) {
				// The first slide with that id wins, and null entries are skipped.
				if (s != null && s.getId() == slideId) {
					toReturn = s;
					break;
				}
			}
		}
		return toReturn;
	}

	/**
	 * This stores a set of slides for a user. Initially meant for stashing a
	 * set of slides for a User who is editing a working presentation where the
	 * presentation is returned by getWorkingPresentation(request).
	 * There is some relationship of setWorkingSlides(request, slides) paired
	 * with getWorkingSlides(request) and per the user request, getUser(request).
	 * 
	 * @param request
	 * @param slides
	 */
	public static void setWorkingSlides(HttpServletRequest request, List<Slide> slides) {
		// There is no ownership check here; getWorkingSlides filters on read.
		request.getSession().setAttribute(SessionAttributeNames.WORKING_SLIDES.toString(), slides);
	}

		
	/**
	 * Map Keys are media group ids, with passwords as values
	 * 
	 * @param request
	 * @param groupId
	 * @param password
	 */
	@SuppressWarnings("unchecked")
	public static void storeMediaGroupPassword(HttpServletRequest request, int groupId, String password) {
		// The map is created on first use. A second password for the same group id overwrites the
		// first.
		HashMap<Integer, String> hashMap = (HashMap<Integer, String>) (request.getSession().getAttribute(SessionAttributeNames.mediaGroupPasswords.toString()));
		if (hashMap == null) {
			hashMap = new HashMap<Integer, String>();
		}
		hashMap.put(groupId, password);
		// Setting the attribute again is what stores a newly created map; for an existing one it
		// replaces the map with itself.
		request.getSession().setAttribute(SessionAttributeNames.mediaGroupPasswords.toString(), hashMap);		
	}
	
	@SuppressWarnings("unchecked")
	public static String getStoredMediaGroupPassword(HttpServletRequest request, int groupId) {
		String password = null;
		HashMap<Integer, String> groupHashMap = (HashMap<Integer, String>) (request.getSession().getAttribute(SessionAttributeNames.mediaGroupPasswords.toString()));
		if(groupHashMap != null) {
			// Returns null both when no map exists and when the group has no entry.
			password = groupHashMap.get(groupId);
		}
		
		return password;
	}

	/**
	 * Map Keys are presentation ids, with passwords as values
	 * 
	 * @param request
	 * @param presentationId
	 * @param password
	 */
	@SuppressWarnings("unchecked")
	public static void storePresentationPassword(HttpServletRequest request, int presentationId, String password) {
		// Same lazily created map as storeMediaGroupPassword, keyed by presentation id.
		HashMap<Integer, String> presentationHashMap = (HashMap<Integer, String>) (request.getSession().getAttribute(SessionAttributeNames.presentationPasswords.toString()));
		if (presentationHashMap == null) {
			presentationHashMap = new HashMap<Integer, String>();
		}
		presentationHashMap.put(presentationId, password);
		request.getSession().setAttribute(SessionAttributeNames.presentationPasswords.toString(), presentationHashMap);		
	}
	
	@SuppressWarnings("unchecked")
	public static String getStoredPresentationPassword(HttpServletRequest request, int presentationId) {
		String password = null;
		HashMap<Integer, String> hashMap = (HashMap<Integer, String>) (request.getSession().getAttribute(SessionAttributeNames.presentationPasswords.toString()));
		if(hashMap != null) {
			password = hashMap.get(presentationId);
		}
		
		return password;
	}
	
	public static Object getMediaGroupId(HttpServletRequest request) {
		return request.getSession().getAttribute(SessionAttributeNames.groupId.toString());
	}

	public static Object getPresentationId(HttpServletRequest request) {
		return request.getSession().getAttribute(SessionAttributeNames.presentationId.toString());
	}
	
	public static void setMediaGroupId(HttpServletRequest request, int id) {
		// The int is stored boxed as an Integer, and getMediaGroupId returns it as Object.
		request.getSession().setAttribute(SessionAttributeNames.groupId.toString(), id);
	}

	public static void setPresentationId(HttpServletRequest request, int id) {
		request.getSession().setAttribute(SessionAttributeNames.presentationId.toString(), id);
	}	
	
	/**
	 * Stored in the servlet context, so all sessions share one value and each call overwrites it.
	 */
	public static void setApplicationContext(HttpServletRequest request) {
		// The application context is taken from the configured message rather than request.getContextPath()
		request.getSession().getServletContext().setAttribute(SessionAttributeNames.appUrlContext.toString(), 
				MessageManager.getMessage(MessageManager.MessageKeys.APPLICATION_CONTEXT, request));
	}
	
	public static String getApplicationContext(HttpServletRequest request) {
		// Returns null until setApplicationContext has run.
		return (String) request.getSession().getServletContext().getAttribute(SessionAttributeNames.appUrlContext.toString());
	}

	@SuppressWarnings("unchecked")
	public static List<MediaCollection> getCollectionsInContext(HttpServletRequest request) {
		List<MediaCollection> mediaCollections = (List<MediaCollection>) request.getSession().getAttribute(SessionAttributeNames.COLLECTIONS_IN_CONTEXT.toString());
		
		// Falls back to the entity's collections and caches them. An empty list is not cached, so
		// the fallback runs again on every call.
		if(CollectionUtils.isEmpty(mediaCollections)) {
			Authenticable authenticable = getAuthenticatedEntity(request);	
			if(authenticable != null) {
				mediaCollections = authenticable.getMediaCollections();			
				setCollectionsInContext(request, mediaCollections);
			}
		}
		
		return mediaCollections;
	}

	
	/**
	 * Null or empty lists are ignored, so this never clears the stored collections.
	 */
	public static void setCollectionsInContext(HttpServletRequest request, List<MediaCollection> mediaCollections) {
		if(!CollectionUtils.isEmpty(mediaCollections)){
			request.getSession().setAttribute(SessionAttributeNames.COLLECTIONS_IN_CONTEXT.toString(), mediaCollections);
		}
	}
	
	public static void setCollectionsInContext(HttpServletRequest request, MediaCollection mc) {
		if (mc != null) {
			// Wraps the one collection in a single-element list.
			List<MediaCollection> mediaCollections = new ArrayList<MediaCollection>();
			mediaCollections.add(mc);
			setCollectionsInContext(request, mediaCollections);
		}
	}
	
	public static void setExtendedCollectionProperties(HttpServletRequest request, ExtendedCollectionProperties ecp){
		request.getSession().setAttribute(SessionAttributeNames.EXTENDED_COLLECTION_PROPERTIES.toString(), ecp);
	}

	public static ExtendedCollectionProperties getExtendedCollectionProperties(HttpServletRequest request) {
		return (ExtendedCollectionProperties) request.getSession().getAttribute(SessionAttributeNames.EXTENDED_COLLECTION_PROPERTIES.toString());
	}
	
	public static void setCollapseStateForTwoState(HttpServletRequest request, int state) {
		//Invert the state passed in; anything other than 0 or 1 is stored as 1
		switch(state) {
			case 0 : state = 1; break;
			case 1 : state = 0; break;
			default: state = 1;
								
		}
		
		// Stored as a String: 0 becomes "1", 1 becomes "0", and 7 becomes "1".
		request.getSession().setAttribute(SessionAttributeNames.COLLAPSE_STATE_FOR_TWO_STATE.toString(), String.valueOf(state));
	}
	
	public static Object getCollapseStateForTwoState(HttpServletRequest request) {
		return request.getSession().getAttribute(SessionAttributeNames.COLLAPSE_STATE_FOR_TWO_STATE.toString());
	}
	
	public static void setCollapseStateForThreeState(HttpServletRequest request, int state) {
		// Stored as a String without the inversion the two-state setter applies, so 2 is stored as
		// "2".
		request.getSession().setAttribute(SessionAttributeNames.COLLAPSE_STATE_FOR_THREE_STATE.toString(), String.valueOf(state));
	}
	
	public static Object getCollapseStateForThreeState(HttpServletRequest request) {
		return request.getSession().getAttribute(SessionAttributeNames.COLLAPSE_STATE_FOR_THREE_STATE.toString());
	}

	public static Object getDefaultMediaGroupName(HttpServletRequest request) {
		return request.getSession().getAttribute(SessionAttributeNames.defaultMediaGroupName.toString());
	}

	public static void setDefaultMediaGroupName(HttpServletRequest request, String name ) {
		request.getSession().setAttribute(SessionAttributeNames.defaultMediaGroupName.toString(), name);
	}	
}
