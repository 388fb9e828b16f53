package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Credentials;
import com.selmevia.insight.core.domain.ExternalMedia;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.SimpleActionResponse;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.SlideImage;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.core.utils.WebUtils;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.MessageManager.MessageKeys;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;
import com.techempower.ReflectiveComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handles workspace requests: media groups, search, a session queue of images to add, and
 * presentations with their slides. Slide edits act on the working presentation and slides held by
 * SessionManager, which handleFetchSlides sets up.
 */
public class WorkspaceController extends BaseController {
	private static final String SLIDE_IMAGE_PREFIX = "sip";
	private static LogUtils log = new LogUtils(WorkspaceController.class);
	/**
	 * View names default to these values and can be replaced through the setters.
	 */
	private String workspaceView = "workspaceView";
	private String fetchMediaView = "fetchMediaView";
	private String actionTakeView = "actionTakeView";
	private String fetchPresentationView = "fetchPresentationView";
	private String fetchMediaGroupView = "fetchMediaGroupView";
	private InsightFacade insight;
	/**
	 * Upper bound on the number of search results returned by handleFetchSearchImages.
	 */
	private int maximumSearchedMedia = 20;

	public void setInsight(InsightFacade insight) {
		this.insight = insight;
	}

	public void setWorkspaceView(String workspaceView) {
		this.workspaceView = workspaceView;
	}

	public void setFetchMediaView(String fetchMediaView) {
		this.fetchMediaView = fetchMediaView;
	}

	public void setActionTakeView(String actionTakeView) {
		this.actionTakeView = actionTakeView;
	}

	public void setFetchPresentationView(String fetchPresentationView) {
		this.fetchPresentationView = fetchPresentationView;
	}

	/**
	 * @param fetchMediaGroupView
	 *            the fetchMediaGroupView to set
	 */
	public void setFetchMediaGroupView(String fetchMediaGroupView) {
		this.fetchMediaGroupView = fetchMediaGroupView;
	}

	public void setMaximumSearchedMedia(int maximumSearchedMedia)
	{
		this.maximumSearchedMedia = maximumSearchedMedia;
	}

	/**
	 * Deletes a presentation. The working presentation in the session determines which presentation will be deleted and based upon
	 * its existence this method will be executed.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * 
	 * @return The user's remaining presentations, or a failure response
	 * @throws Exception
	 *             If there is an issue executing the request
	 */
	public ModelAndView handleDeletePresentaiton(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The model starts with a failure response under "object". On success a list is added
		// under the same key, replacing it.
		ModelAndView mv = new ModelAndView(actionTakeView);
		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.SAVE_SLIDE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);
		User user = SessionManager.getUser(request);
		Presentation p = SessionManager.getWorkingPresentation(request);

		if (p != null && user != null) {
			// Any exception from the delete or the refetch is swallowed, leaving the failure
			// response in the model.
			try {
				insight.deletePresentation(p);
				/* Send confirmation */
				List<Presentation> presentations = insight.getPresentations(user);
				mv.addObject("object", presentations);
			} catch (Exception e) {
			}
		}

		return mv;
	}

	/**
	 * Clones a presentation. The working presentation in the session determines which presentation will be cloned and based upon its
	 * existence this method will be executed.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return The user's presentations, or a failure response
	 * @throws Exception
	 *             If there is an issue executing the request
	 */
	public ModelAndView handleClonePresentaiton(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);
		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.SAVE_SLIDE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);
		User user = SessionManager.getUser(request);
		Presentation p = SessionManager.getWorkingPresentation(request);

		if (p != null && user != null) {
			// Any exception while cloning or saving is logged and leaves the failure response in
			// the model. Whatever was saved before it stays saved.
			try {
				// BeanUtils.cloneBean builds a new Presentation from p's readable properties.
				Presentation presentationClone = (Presentation)BeanUtils.cloneBean(p);
				// The id is reset to -1 so the copy does not carry p's id. The slide loop below
				// reads presentationClone.getId() after savePresentation, so it depends on the
				// save leaving the stored id on this object.
				presentationClone.setId(-1);
				presentationClone.setUserId(user.getId());
				// The copy's name is the localized clone prefix, a space, then the source name.
				presentationClone.setDisplayName(MessageManager.getMessage(MessageKeys.PRESENTATION_CLONE_DISPLAY_NAME_PREFIX, request) + " "
						+ presentationClone.getDisplayName());
				insight.savePresentation(presentationClone);

				// Clone the slides for this presentation
				List<Slide> sourceSlides = insight.getSlides(user, p, false);
				Slide slideClone = null;
				SlideImage imageClone = null;
				for (Slide slide : sourceSlides) {
					// Each slide copy is saved before its images are cloned, so the slide id given
					// to each image is the one left by saveSlide.
					slideClone = (Slide)BeanUtils.cloneBean(slide);
					slideClone.setId(-1);
					slideClone.setPresentationId(presentationClone.getId());
					insight.saveSlide(slideClone);
					List<SlideImage> sourceImages = slide.getSlideImages();
					for (SlideImage image : sourceImages) {
						imageClone = (SlideImage)BeanUtils.cloneBean(image);
						imageClone.setSlideId(slideClone.getId());
						imageClone.setId(-1);
						slideClone.add(imageClone);
					}
					insight.saveSlideImages(slideClone);
				}
				/* Send confirmation */
				List<Presentation> presentations = insight.getPresentations(user);
				mv.addObject("object", presentations);
			} catch (Exception e) {
				log.error("Unable to clone presentation " + p.getId(), e);
			}
		}

		return mv;
	}

	/**
	 * Gets a list of media groups that this user owns.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of Media groups for this user
	 * @throws ServletException
	 *             An error processing the request
	 */
	public ModelAndView handleFetchMediaGroups(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ModelAndView mv = new ModelAndView(fetchMediaGroupView);

		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);

		User user = SessionManager.getUser(request);
		if (user != null) {
			List<MediaGroup> mediaGroups = insight.getMediaGroups(user);
			mv.addObject("object", mediaGroups);
		}

		return mv;
	}

	/**
	 * Gets a list of media groups that this user owns for the workspace.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of media groups that this user owns
	 * @throws ServletException
	 *             An error processing the request
	 */
	public ModelAndView handleWorkspace(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ModelAndView mv = new ModelAndView(workspaceView);
		List<MediaGroup> groups = new ArrayList<MediaGroup>();

		User user = SessionManager.getUser(request);
		if (user != null) {
			// With no user in the session, the view gets an empty group list.
			groups.addAll(insight.getMediaGroups(user));
		}

		String embed = ParameterManager.getEmbedded(request);
		mv.addObject("groups", groups);
		mv.addObject("embedded", embed);

		return mv;
	}

	/**
	 * Retrieves a handle on a specific image based on the primary key.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return The requested image
	 * @throws ServletException
	 *             An error processing the request
	 */
	public ModelAndView handleFetchImage(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ModelAndView mv = new ModelAndView(fetchMediaView);

		Media media = null;
		// A DataAccessException, such as one for an unknown media id, leaves media null. The view
		// then receives a null object rather than an error.
		try {
			media = insight.getMedia(SessionManager.getAuthenticatedEntity(request).getCredentials(), ParameterManager.getMediaId(request),
					true);
		} catch (DataAccessException e) {
			// invalid primary key.
		}

		mv.addObject("recurse", 2);
		mv.addObject("object", media);

		return mv;
	}

	/**
	 * Retrieve all of the images within a specific group.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of images for this group
	 * @throws ServletException
	 *             An error processing the request
	 */
	public ModelAndView handleFetchGroupImages(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ModelAndView mv = new ModelAndView(fetchMediaView);
		ArrayList<Media> media = new ArrayList<Media>();

		User user = SessionManager.getUser(request);
		if (user != null) {
			int mgid = ParameterManager.getMediaGroupId(request, -1);
			// The parameter defaults to -1 when absent. Any id below 1 falls back to the user's
			// default group.
			if (mgid < 1) {
				mgid = user.getDefaultGroupId();
			}

			MediaGroup mediaGroup = insight.getMediaGroup(mgid, user);
			media.addAll(insight.getMediaForGroup(user, mediaGroup, true));
		}

		mv.addObject("recurse", 2);
		mv.addObject("object", media);

		return mv;
	}

	/**
	 * Executes a search using a query string setup by the user. The response will be written to a ModelAndView.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of images for the supplied query
	 * @throws ServletException
	 *             An error processing the request
	 */
	public ModelAndView handleFetchSearchImages(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		ModelAndView mv = new ModelAndView(fetchMediaView);
		// The list stays empty when there is no authenticated entity, when the query is invalid or
		// empty, or when nothing matches.
		List<Media> media = new ArrayList<Media>();

		Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
		if (authenticable != null) {
			String query = ParameterManager.getQuery(request);
			MediaSearchCriteria searchCriteria = new MediaSearchCriteria();

			try {
				// Process the query and locate the fields for each specified
				// collection.
				searchCriteria.parse(query, SessionManager.getCollectionsInContext(request));

				// These fields will be used for carrying out the query
				searchCriteria.setMediaFields(insight.getMediaFields(searchCriteria.getCollectionLimit()));

				// Perform a search
				if (!searchCriteria.isEmpty()) {
					// Results start at offset 0 and are capped at maximumSearchedMedia, which is
					// 20 unless set.
					MediaSearchResult sr = insight.findMedia(searchCriteria, 0, maximumSearchedMedia);
					if (!sr.isEmpty()) {
						media = insight.getMediaFromSearchResult(sr, authenticable, true);
					}
				}
			} catch (InvalidSearchQuery e) {
				// no big deal, business as usual.
			}
		}

		mv.addObject("recurse", 2);
		mv.addObject("object", media);

		return mv;
	}

	public ModelAndView handleFetchAddPresentationToWorkspace(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ModelAndView mv = new ModelAndView(fetchPresentationView);

		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);

		Presentation p = SessionManager.getPresentationToAddToWorkspace(request);
		if (p != null) {
			User user = SessionManager.getUser(request);
			List<Presentation> presentations = insight.getPresentations(user);
			mv.addObject("object", presentations);
		}

		return mv;
	}

	public ModelAndView handleAddImageToWorkspace(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ModelAndView mv = new ModelAndView(actionTakeView);
		SimpleActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);
		Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
		// The session holds a queue of media ids waiting to be added. A missing queue starts empty
		// and is written back to the session only when an id is accepted.
		List<String> imagesToAdd = SessionManager.getImagesToAddToWorkpsace(request);

		if (imagesToAdd == null) {
			imagesToAdd = new ArrayList<String>();
		}

		String mid = ParameterManager.getMediaId(request);
		// With no media id parameter, or on a DataAccessException, the response keeps the generic
		// failure message.
		if (mid != null) {
			try {
				Media media = insight.getMedia(authenticable.getCredentials(), mid, true);
				if (media != null) {
					// A LunaMedia image is accepted only if it exposes a url source or a largest
					// available url. An ExternalMedia image is accepted without that check.
					// Anything that is not an image is refused as an unsupported format.
					if (media.isImage() && media instanceof LunaMedia) {
						// Make sure this person has permission by means of having a url source or largestUrlAvailable
						if (StringUtils.isNotEmpty(((LunaMedia)media).getUrlSource())
								|| StringUtils.isNotEmpty(((LunaMedia)media).getLargestUrlAvailable())) {
							// List.add keeps duplicates, so adding the same id twice queues it
							// twice. handleConfirmAddedImage removes one occurrence per call.
							imagesToAdd.add(mid);
							SessionManager.setImagesToAddToWorkpsace(request, imagesToAdd);
							theResponse.setStatus(ActionResponse.Status.SUCCESS);
							theResponse.setMessage(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_SUCCESSFULLY, request));
						} else {
							theResponse.setMessage(MessageManager.getMessage(MessageKeys.IMAGE_INSUFFICIENT_PRIVILEGE, request));
						}
					} else if (media.isImage() && media instanceof ExternalMedia) {
						imagesToAdd.add(mid);
						SessionManager.setImagesToAddToWorkpsace(request, imagesToAdd);
						theResponse.setStatus(ActionResponse.Status.SUCCESS);
						theResponse.setMessage(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_SUCCESSFULLY, request));
					} else {
						theResponse.setMessage(MessageManager.getMessage(MessageKeys.IMAGE_FORMAT_NOT_SUPPORTED, request));
					}
				} else {
					// image not found on the server
					theResponse.setMessage(MessageManager.getMessage(MessageKeys.IMAGE_NOT_FOUND, request));
				}
			} catch (DataAccessException e) {
			}
		}

		mv.addObject("object", theResponse);

		return mv;
	}

	/**
	 * Retrieves all of the images that are queued in the session to be added to the workspace.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of images queued for the workspace
	 * @throws ServletException
	 *             An error processing the request
	 */
	public ModelAndView handleFetchAddImageToWorkspace(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ModelAndView mv = new ModelAndView(fetchMediaView);
		Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
		List<String> imagesToAdd = SessionManager.getImagesToAddToWorkpsace(request);
		List<Media> media = new ArrayList<Media>();
		if (!CollectionUtils.isEmpty(imagesToAdd)) {
			// An id that fails to load is logged and skipped, but it stays in the session queue.
			for (String mid : imagesToAdd) {
				try {
					Media m = insight.getMedia(authenticable.getCredentials(), mid, true);
					if (m != null) {
						media.add(m);
					}
				} catch (Exception e) {
					log.info("Unable to get Image for workspace: " + mid, e);
				}
			}
		}

		mv.addObject("recurse", 2);
		mv.addObject("object", media);

		return mv;
	}

	public ModelAndView handleConfirmAddedImage(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ModelAndView mv = new ModelAndView(actionTakeView);
		SimpleActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);

		List<String> imagesToAdd = SessionManager.getImagesToAddToWorkpsace(request);
		if (!CollectionUtils.isEmpty(imagesToAdd)) {
			String mid = ParameterManager.getMediaId(request);
			// List.remove(Object) removes only the first matching id and returns false when the id
			// is absent. In that case the response stays FAILED, though the queue is still written
			// back.
			if (imagesToAdd.remove(mid)) {
				theResponse.setStatus(ActionResponse.Status.SUCCESS);
				theResponse.setMessage(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_SUCCESSFULLY, request));
			}
			SessionManager.setImagesToAddToWorkpsace(request, imagesToAdd);
		}
		mv.addObject("object", theResponse);

		return mv;
	}

	/**
	 * Gets all the presentations in the workspace for a specific user.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of presentations for the specified user in the workspace
	 * @throws Exception
	 *             If there's an error fetching the presentations
	 * @see Presentation
	 */
	public ModelAndView handleFetchPresentations(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(fetchPresentationView);

		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);
		User user = SessionManager.getUser(request);
		if (user != null) {
			List<Presentation> presentations = insight.getPresentations(user);
			mv.addObject("object", presentations);
		}
		return mv;
	}

	/**
	 * Get the slides for a specific presentation.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of slides for a presentation
	 * @throws Exception
	 *             If there's an error fetching the slides
	 * @see Presentation
	 */
	public ModelAndView handleFetchSlides(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(fetchPresentationView);

		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);

		int presentationId = ParameterManager.getPresentationId(request, -1);
		// Whatever password the session stored for this presentation id is passed to the lookup.
		String password = SessionManager.getStoredPresentationPassword(request, presentationId);
		Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
		Presentation p = insight.getPresentation(authenticable, presentationId, password);
		// When the id parameter is absent (-1) or the lookup returns null, the working
		// presentation already in the session is used instead.
		if (p == null) {
			p = SessionManager.getWorkingPresentation(request);
		}

		if (p != null) {
			List<Slide> slides = insight.getSlides(authenticable, p, true);
			// The sorted list and the presentation become the session's working state. The edit,
			// clone, delete, save and reorder handlers all read that state.
			Collections.sort(slides, new ReflectiveComparator("getDisplayOrder", 2));
			SessionManager.setWorkingSlides(request, slides);
			SessionManager.setWorkingPresentation(request, p);
			mv.addObject("recurse", 3);
			mv.addObject("object", slides);
		}

		return mv;
	}

	/**
	 * Takes the primary key of a proposed slide that is being edited and updates the slide. A List of all the slides for the given presentation is
	 * returned.
	 * 
	 * @param request
	 *            - The HttpServletRequest
	 * @param response
	 *            - The HttpServletResponse
	 * @return List of slides for a specific presentation
	 * @throws Exception
	 *             If there is an error saving the slide
	 * @see Presentation
	 */
	public ModelAndView handleEditSlide(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);
		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);

		Presentation p = SessionManager.getWorkingPresentation(request);

		if (p != null) {
			try {
				int id = NumberUtils.toInt(request.getParameter("id"), -1);
				// The slide comes from the session's working slides, so populateObject changes
				// that session object in place before it is saved.
				Slide slide = SessionManager.getWorkingSlide(request, id);
				if (slide != null) {
					populateObject(slide, request);
					insight.saveSlide(slide);
					// The session list is returned as is, without a refetch.
					List<Slide> slides = SessionManager.getWorkingSlides(request);
					mv.addObject("recurse", 2);
					mv.addObject("object", slides);
				}
			} catch (DataAccessException e) {
				log.error(e);
			}
		}

		return mv;
	}

	/**
	 * Creates a clone of a slide based on the passed in id.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of slides for a specific presentation
	 * @throws Exception
	 *             If there's an error
	 */
	public ModelAndView handleCloneSlide(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);
		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);

		Presentation p = SessionManager.getWorkingPresentation(request);

		if (p != null) {
			try {
				int id = ParameterManager.getSlideId(request, -1);
				Slide slide = SessionManager.getWorkingSlide(request, id);
				if (slide != null) {
					List<Slide> slides = SessionManager.getWorkingSlides(request);
					Slide clone = (Slide)BeanUtils.cloneBean(slide);
					clone.setPresentationId(p.getId());
					clone.setId(-1);
					// The copy goes to the end of the slide show. With 4 working slides it gets
					// display order 5.
					clone.setDisplayOrder(slides.size() + 1);
					insight.saveSlide(clone);
					List<SlideImage> sourceImages = slide.getSlideImages();
					for (SlideImage image : sourceImages) {
						SlideImage imageClone = (SlideImage)BeanUtils.cloneBean(image);
						imageClone.setSlideId(clone.getId());
						imageClone.setId(-1);
						clone.add(imageClone);
					}
					insight.saveSlideImages(clone);
					/* Add the clone slide to the end of the slide show */
					slides.add(clone);
					SessionManager.setWorkingSlides(request, slides);
					mv.addObject("recurse", 2);
					mv.addObject("object", slides);
				}
			} catch (DataAccessException e) {
				log.error(e);
			}
		}

		return mv;
	}

	/**
	 * Delete a slide based on the passed in id.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of slides for a given presentation
	 * @throws Exception
	 *             If there's an error
	 */
	public ModelAndView handleDeleteSlide(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);
		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);
		User user = SessionManager.getUser(request);
		Presentation p = SessionManager.getWorkingPresentation(request);

		if (p != null && user != null) {
			try {
				int id = ParameterManager.getSlideId(request, -1);
				Slide slide = SessionManager.getWorkingSlide(request, id);
				if (slide != null) {
					insight.deleteSlide(slide);

					/* Send confirmation */
					List<Slide> slides = insight.getSlides(user, p, true);
					SessionManager.setWorkingSlides(request, slides);
					mv.addObject("recurse", 2);
					mv.addObject("object", slides);
				}
			} catch (DataAccessException e) {
				log.error(e);
			}
		}

		return mv;
	}

	/**
	 * Creates a new slide in the working presentation held in the session.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return List of slides for the working presentation
	 * @throws Exception
	 *             If there's an error creating a slide
	 * @see Slide
	 */
	public ModelAndView handleCreateSlide(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);
		ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.ADDED_IMAGE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);

		Slide slide = new Slide();
		// Request parameters are bound before the presentation check. Without a working
		// presentation, the method just returns the failure response.
		populateObject(slide, request);

		Presentation p = SessionManager.getWorkingPresentation(request);
		List<Slide> workingSlides = SessionManager.getWorkingSlides(request);
		User user = SessionManager.getUser(request);
		if (p != null) {
			try {
				int displayOrder = 1;

				if (!CollectionUtils.isEmpty(workingSlides)) {
					// The new display order is one past the current count, so 3 working slides
					// give 4. A null or empty list gives 1.
					displayOrder = workingSlides.size() + 1;
				}
				slide.setPresentationId(p.getId());
				slide.setDisplayOrder(displayOrder);
				insight.saveSlide(slide);
				/* Send confirmation */
				List<Slide> slides = insight.getSlides(user, p, true);
				// The refetched list replaces the session list, so the new slide can be found by
				// later handlers.
				SessionManager.setWorkingSlides(request, slides);
				mv.addObject("recurse", 2);
				mv.addObject("object", slides);
			} catch (DataAccessException e) {
				log.error(e);
			}
		}

		return mv;
	}

	/**
	 * Saves a given slide based on the ID. This uses the working slide list to find a handle on a specific slide as it is pulled from the session but
	 * has been modified by a person.
	 * 
	 * @param request
	 *            - The HttpServletRequest
	 * @param response
	 *            - The HttpServletResponse
	 * @return Response telling whether the slide was saved
	 * @throws Exception
	 *             If there is an error saving the slide
	 * @see Slide
	 */
	public ModelAndView handleSaveSlide(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);

		SimpleActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.SAVE_SLIDE_FAILED, request),
				ActionResponse.Status.FAILED);
		int slideId = ParameterManager.getSlideId(request, -1);
		Slide slide = SessionManager.getWorkingSlide(request, slideId);

		if (slide != null) {
			try {
				// This saves the session copy, including image changes made by
				// handleUpdateSlideImage, which alters only the session.
				insight.saveSlide(slide);
				insight.saveSlideImages(slide);
				theResponse.setStatus(ActionResponse.Status.SUCCESS);
				theResponse.setMessage(MessageManager.getMessage(MessageKeys.SAVE_SLIDE_SUCCESS, request));
			} catch (DataAccessException e) {
				log.error(e);
			}
		}

		mv.addObject("object", theResponse);

		return mv;
	}

	/**
	 * Handles the request for fetching a slide from the url arguments. This is a bit more complicated than having a normal slide object since a slide
	 * includes more than 1 image.
	 * 
	 * @param request
	 *            - The HttpServletRequest
	 * @param response
	 *            - The HttpServletResponse
	 * @return The slide built from the request
	 * @throws Exception
	 *             If there is an error building the slide
	 * @see Slide
	 */
	public ModelAndView handleFetchSlideFromRequestUrl(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);
		Slide slide = new Slide();

		// SlideImage objects are built from request parameters carrying the "sip" prefix. The
		// slide built from them is only returned, never saved.
		List<SlideImage> slideImages = WebUtils.constructObjectsFromRequest(SlideImage.class, SLIDE_IMAGE_PREFIX, request);
		Credentials credential = SessionManager.getCredentials(request);
		for (SlideImage sm : slideImages) {
			// The slide image object will have a media object. This info will be used since we want the full image url parts
			try {
				// A failed lookup leaves this image's media unset, but the image stays on the
				// slide.
				sm.setMedia(insight.getMedia(credential, sm.getMediaId(), true));
			} catch (DataAccessException e) {
				// no biggie, the image will not be available for the slide
			}
		}
		// Add a new list of slide images to the slide object
		slide.addAll(slideImages);
		mv.addObject("recurse", 3);
		mv.addObject("object", slide);

		return mv;
	}

	/**
	 * Handles a request for replacing the images of a working slide.
	 * 
	 * @param request
	 *            - The HttpServletRequest
	 * @param response
	 *            - The HttpServletResponse
	 * @return Response telling whether the slide images were updated
	 * @throws Exception
	 *             If there is an error updating the slide
	 * @see Slide
	 * @see SlideImage
	 */
	public ModelAndView handleUpdateSlideImage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);
		SimpleActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.SAVE_SLIDE_FAILED, request),
				ActionResponse.Status.FAILED);
		mv.addObject("object", theResponse);

		boolean doUpdate = true;
		Presentation workingPresentation = SessionManager.getWorkingPresentation(request);

		if (workingPresentation == null) {
			theResponse.setMessage(MessageManager.getMessage(MessageKeys.NO_WORKING_PRESENTATION_SET, request));
			doUpdate = false;
		}

		List<SlideImage> slideImages = WebUtils.constructObjectsFromRequest(SlideImage.class, SLIDE_IMAGE_PREFIX, request);
		if (!CollectionUtils.isEmpty(slideImages)) {
			// The slide id comes from the first image only, so every image in the request is
			// treated as belonging to that slide.
			Slide slide = SessionManager.getWorkingSlide(request, slideImages.get(0).getSlideId());
			if (doUpdate && slide != null) {
				// Clear and add the new set of images
				slide.getSlideImages().clear();
				slide.addAll(slideImages);
				theResponse.setStatus(ActionResponse.Status.SUCCESS);
				theResponse.setMessage(MessageManager.getMessage(MessageKeys.UPDATE_SLIDE_IMAGE, request));
			}
		}

		return mv;
	}

	/**
	 * Will delete a slide image based on the attributes sent.
	 * 
	 * @param request
	 *            - The HttpServletRequest
	 * @param response
	 *            - The HttpServletResponse
	 * @return Response telling whether the slide image was deleted
	 * @throws Exception
	 *             If there is an error deleting the slide image
	 * @see Slide
	 */
	public ModelAndView handleDeleteSlideImage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);
		SimpleActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.SAVE_SLIDE_FAILED, request),
				ActionResponse.Status.FAILED);
		boolean doUpdate = true;
		Presentation workingPresentation = SessionManager.getWorkingPresentation(request);
		if (workingPresentation == null) {
			theResponse.setMessage(MessageManager.getMessage(MessageKeys.NO_WORKING_PRESENTATION_SET, request));
			doUpdate = false;
		}

		SlideImage sm = new SlideImage();
		// The image to delete is described by request parameters bound onto a new SlideImage. Its
		// slideId selects the working slide.
		populateObject(sm, request);

		Slide slide = SessionManager.getWorkingSlide(request, sm.getSlideId());
		if (doUpdate && slide != null) {
			try {
				insight.deleteSlideImage(slide, sm);
				theResponse.setStatus(ActionResponse.Status.SUCCESS);
				theResponse.setMessage(MessageManager.getMessage(MessageKeys.UPDATE_SLIDE_IMAGE, request));
			} catch (DataAccessException e) {
				// the failed response is returned
			}
		}
		mv.addObject("object", theResponse);

		return mv;
	}

	/**
	 * Reorders a set of slides based on a new index position. If the index is going up then all of the slides below it have to be decremented. If the
	 * slide is moving down in the list then we do the opposite.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse
	 * @return The action view
	 * @throws Exception
	 *             If there is a problem reordering a given list of slides
	 * @see Slide
	 */
	public ModelAndView handleSlideReorder(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView(actionTakeView);
		SimpleActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageKeys.SAVE_SLIDE_FAILED, request),
				ActionResponse.Status.FAILED);
		boolean doReorder = true;
		Presentation workingPresentation = SessionManager.getWorkingPresentation(request);
		if (workingPresentation == null) {
			theResponse.setMessage(MessageManager.getMessage(MessageKeys.NO_WORKING_PRESENTATION_SET, request));
			doReorder = false;
		}

		int slideId = ParameterManager.getSlideId(request, -1);
		List<Slide> slides = SessionManager.getWorkingSlides(request);
		Slide slide = SessionManager.getWorkingSlide(request, slideId);

		int newIndex = ParameterManager.getNewIndexPosition(request, -1);
		int oldIndex = slide != null ? slide.getDisplayOrder() : -1;

		// A missing new-index parameter gives -1, and a missing slide gives an oldIndex of -1;
		// both are rejected here. An unchanged index does nothing.
		if (doReorder && slide != null && newIndex > 0 && oldIndex != newIndex) {

			ReflectiveComparator rc = new ReflectiveComparator("getDisplayOrder", 2);

			// The newIndex should not exceed the size of the list!
			newIndex = Math.min(newIndex, slides.size());

			// This step is important. It makes the slide's display order equal to newIndex. After the sorting, another
			// element will have this number.
			// Then depending on whether the newIndex is greater than or less than oldIndex, we either update up or down.

			slide.setDisplayOrder(newIndex);

			// Collections.sort is stable. Where the moved slide now ties with the slide that
			// already held newIndex, the two keep their earlier list order. The loop below relies
			// on whichever of them ends up at position newIndex.
			Collections.sort(slides, rc);
			// Positions are 1-based (currentIndex = i + 1). Every slide except the moved one takes
			// its position as its display order. The exception is the slide found at position
			// newIndex, which takes newIndex - 1 (newIndex + 1 when the moved slide comes from
			// further down). The moved slide keeps newIndex. For example,
			// with five slides and newIndex 4, suppose the sorted list holds A C B D E, with B the
			// moved slide. A and C get 1 and 2, B is skipped, D at position 4 gets 3, and E gets
			// 5. The final sort then yields A C D B E.
			for (int i = 0; i < slides.size(); i++) {
				Slide s = slides.get(i);
				int currentIndex = i + 1;
				if (currentIndex == newIndex) {
					if (!slide.equals(s)) {
						// Another slide holds the new index position. It moves one place toward the old index
						s.setDisplayOrder(oldIndex < newIndex ? newIndex - 1 : newIndex + 1);
					} else {
						// This slide is the one with the index that is equal to the new index position.
						// This can happen if the slide is going down in the list. Always make sure to increment
						// the next display order in list.
						// If the newIndex is last in the list there is no next slide to modify.
						if (currentIndex < slides.size()) {
							// This branch is reached only when the moved slide itself sits at
							// position newIndex. The following slide is set to newIndex + 1, and
							// the extra i++ skips it so the else branch cannot overwrite that
							// value with its plain position.
							slides.get(currentIndex).setDisplayOrder(newIndex + 1);
						}
						// We know we just modified the element at this new index position so we can move up
						i++;
					}
				} else if (!slide.equals(s)) {
					// else just do the simple logic of incrementing the display order of the slide by currentIndex
					s.setDisplayOrder(currentIndex);
				}
			}
			// One more sort!
			Collections.sort(slides, rc);
			// Every slide in the session list is persisted, not only the ones whose order changed.
			// The list was just sorted, so the session order matches what is saved.
			insight.saveSlides(slides);
			theResponse.setStatus(ActionResponse.Status.SUCCESS);
			theResponse.setMessage(MessageManager.getMessage(MessageKeys.SAVE_SLIDE_SUCCESS, request));
		}
		mv.addObject("object", theResponse);

		return mv;
	}
}
