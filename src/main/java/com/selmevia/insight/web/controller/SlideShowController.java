/*
 * Builds the slideshow pages for media groups, search results, media collections and
 * presentations. The group, search and collection entry handlers read a "batch" parameter: a
 * positive value hands the request to the matching batch handler, which returns only one slice of
 * media for the batch view. Otherwise the full slideshow model is built with the first slice, a
 * total count and usually a return URL. Group and presentation lookups use a password kept in the
 * session under the requested id. Every handler dereferences the injected facade, so setInsight
 * must run before any request is served.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.SimpleActionResponse;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;
import com.techempower.ReflectiveComparator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.springframework.dao.DataAccessException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Each public handler takes the request and response and returns a ModelAndView, the method shape
 * MultiActionController dispatches to; the view names below are fields so configuration can
 * replace them through the setters.
 */
public class SlideShowController extends MultiActionController {

    /**
     * Default slice size for group slideshows when the request gives no batch size; the search and
     * collection handlers use the literal 20 instead.
     */
    private static final int MEDIA_GROUP_BATCH_SIZE = 20;
    /**
     * Upper bound on hits fetched for the first search or collection page; maxNumMedia there is
     * the size of this result list.
     */
    private static final int MAX_SEARCH_RESULTS = 2000;

    private InsightFacade insight;
    private String slideShowView = "slideShowView";
    private String presentationSlideShowView = "presentationSlideShowView";
    private String slideShowBatchView = "slideShowBatchView";
    private String fetchPresentationView = "fetchPresentationView";

    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }

    public void setSlideShowView(String slideShowView) {
        this.slideShowView = slideShowView;
    }

    public void setPresentationSlideShowView(String presentationSlideShowView) {
        this.presentationSlideShowView = presentationSlideShowView;
    }

    public void setFetchPresentationView(String fetchPresentationView) {
        this.fetchPresentationView = fetchPresentationView;
    }

    public ModelAndView handleGroupSlideShow(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, DataAccessException, JSONException {

        // The default of -1 means a missing batch parameter, like a value of 0, falls through to
        // building the full page.
        int batch = ParameterManager.getBatch(request, -1);
        if (batch > 0) {
            return this.handleGroupSlideShowBatch(request, response);
        }

        ModelAndView mv = new ModelAndView(this.slideShowView);
        int mgid = ParameterManager.getMediaGroupId(request, -1);
        User user = SessionManager.getUser(request);
        String password = SessionManager.getStoredMediaGroupPassword(request, mgid);
        MediaGroup group = this.insight.getMediaGroup(mgid, user, password);

        // When no group comes back, the view is rendered with its name only and none of the model
        // entries below.
        if (group != null) {
            // The first page always starts at offset 0; later slices are fetched by the batch
            // handler with an explicit offset.
            List<Media> media = this.insight.getMediaForGroup(SessionManager.getAuthenticatedEntity(request), group, 0,
                    ParameterManager.getBatchSize(request, MEDIA_GROUP_BATCH_SIZE));

            String embed = ParameterManager.getEmbedded(request);
            mv.addObject("title", group.getDisplayName());
            mv.addObject("group", group);
            mv.addObject("media", media);
            // The total is the group's id count, not the size of the loaded list, so the view can
            // tell more slices remain; a group of 45 ids loads 20 media here and reports 45.
            mv.addObject("maxNumMedia", group.getMediaIds().size());
            mv.addObject("embedded", embed);
            
            String appContext = SessionManager.getApplicationContext(request);
            String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
            String requestedUrl = ParameterManager.getReturnUrl(request);
            // A requested return URL is used only if isLinkableUrl accepts it; otherwise the
            // default groups page URL is built from the domain, context and a localized page name.
            String retUrl = isLinkableUrl(requestedUrl) ? requestedUrl : InsightUtils.constructMediaGroupsUrl(domain, appContext, MessageManager.getMessage(MessageManager.MessageKeys.GROUPS_PAGE, null, request));
           
            mv.addObject("returnUrl", retUrl);
            // The same value is also stored as a request attribute under the returnUrl parameter
            // name, so code reading attributes sees what the model holds.
            request.setAttribute(ParameterManager.ParamNames.returnUrl.toString(), retUrl);
        }
        return mv;
    }

    public ModelAndView handleGroupSlideShowBatch(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, DataAccessException {
        int mgid = ParameterManager.getMediaGroupId(request, -1);
        User user = SessionManager.getUser(request);
        String password = SessionManager.getStoredMediaGroupPassword(request, mgid);
        // Each batch request is independent, so the group and its session password are looked up
        // again here.
        MediaGroup group = this.insight.getMediaGroup(mgid, user, password);

        int offset = ParameterManager.getOffset(request, 0);
        int num = ParameterManager.getBatchSize(request, MEDIA_GROUP_BATCH_SIZE);
        // Returns num media starting at offset, so a client asking for offset 40 with batch size
        // 20 gets items 40 to 59 of the group.
        List<Media> media = this.insight.getMediaForGroup(SessionManager.getAuthenticatedEntity(request), group, offset,
                num);

        ModelAndView mv = new ModelAndView(this.slideShowBatchView);
        mv.addObject("object", media);
        return mv;
    }

    public ModelAndView handleSearchSlideShow(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, DataAccessException, JSONException {

        int batch = ParameterManager.getBatch(request, -1);
        if (batch > 0) {
            return this.handleSearchSlideShowBatch(request, response);
        }

        ModelAndView mv = new ModelAndView(this.slideShowView);

        Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
        String query = ParameterManager.getQuery(request);

        MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
        // A query that fails to parse throws InvalidSearchQuery, which is ignored; whatever the
        // criteria hold then decides through isEmpty whether a search runs.
        try {
            searchCriteria.parse(query, SessionManager.getCollectionsInContext(request));
            searchCriteria.setMediaFields(this.insight.getMediaFields(searchCriteria.getCollectionLimit()));
        } catch (InvalidSearchQuery ex) {
        }

        MediaSearchResult sr = null;
        // With empty criteria no search is made, sr stays null, the facade receives null for the
        // media list and maxNumMedia becomes 0.
        if (searchCriteria != null && !searchCriteria.isEmpty()) {
            sr = this.insight.findMedia(searchCriteria, 0, MAX_SEARCH_RESULTS);
        }

        int batchSize = ParameterManager.getBatchSize(request, 20);
        // The full capped hit list is fetched above so the total is known, while the batch size is
        // passed along with the result for the media sent to the first page.
        List<Media> media = this.insight.getMediaFromSearchResult(sr, authenticable, batchSize, false);

        // The title comes from the parsed criteria rather than from the raw query string.
        mv.addObject("title", searchCriteria.getDescription());
        mv.addObject("media", media);
        mv.addObject("maxNumMedia", sr != null ? sr.getResults().size() : 0);
        String appContext = SessionManager.getApplicationContext(request);
        String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
        String requestedUrl = ParameterManager.getReturnUrl(request);
        // The fallback return URL points at the browse-all page instead of the groups page.
        String retUrl = isLinkableUrl(requestedUrl) ? requestedUrl : InsightUtils.constructBrowseAllUrl(domain, appContext, MessageManager.getMessage(MessageManager.MessageKeys.VIEW_ALL_URL, null, request));
        mv.addObject("returnUrl", retUrl);
        request.setAttribute(ParameterManager.ParamNames.returnUrl.toString(), retUrl);

        return mv;
    }

    public ModelAndView handleSearchSlideShowBatch(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, DataAccessException {
        ModelAndView mv = new ModelAndView(this.slideShowBatchView);

        Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
        String query = ParameterManager.getQuery(request);

        MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
        try {
            searchCriteria.parse(query, SessionManager.getCollectionsInContext(request));
            searchCriteria.setMediaFields(this.insight.getMediaFields(searchCriteria.getCollectionLimit()));
        } catch (InvalidSearchQuery ex) {
        }

        MediaSearchResult sr = null;
        if (searchCriteria != null && !searchCriteria.isEmpty()) {
            // Unlike the first page, the batch path asks the search itself for just the requested
            // slice, using the same default size of 20.
            int offset = ParameterManager.getOffset(request, 0);
            int num = ParameterManager.getBatchSize(request, 20);
            sr = this.insight.findMedia(searchCriteria, offset, num);
        }

        // The two-argument variant is given only the slice already selected by findMedia.
        List<Media> media = this.insight.getMediaFromSearchResult(sr, authenticable);
        mv.addObject("object", media);
        return mv;
    }

    public ModelAndView handleCollectionSlideShow(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, DataAccessException, JSONException {

        int batch = ParameterManager.getBatch(request, -1);
        if (batch > 0) {
            return this.handleCollectionSlideShowBatch(request, response);
        }

        ModelAndView mv = new ModelAndView(this.slideShowView);

        Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
        MediaCollection mc = ParameterManager.getMediaCollection(request);

        MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
        try {
            // Instead of parsing a query, the criteria are set to match every media item in the
            // collection taken from the request.
            searchCriteria.findAllMedia(mc);
            searchCriteria.setMediaFields(this.insight.getMediaFields(searchCriteria.getCollectionLimit()));
        } catch (InvalidSearchQuery ex) {
        }

        MediaSearchResult sr = null;
        if (searchCriteria != null && !searchCriteria.isEmpty()) {
            sr = this.insight.findMedia(searchCriteria, 0, MAX_SEARCH_RESULTS);
        }

        int batchSize = ParameterManager.getBatchSize(request, 20);
        List<Media> media = this.insight.getMediaFromSearchResult(sr, authenticable, batchSize, false);

        // The collection model carries the collection itself but no return URL or embedded flag,
        // unlike the group and search pages.
        mv.addObject("mediaCollection", mc);
        mv.addObject("title", mc.getCollectionName());
        mv.addObject("media", media);
        mv.addObject("maxNumMedia", sr != null ? sr.getResults().size() : 0);

        return mv;
    }

    public ModelAndView handleCollectionSlideShowBatch(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, DataAccessException {
        ModelAndView mv = new ModelAndView(this.slideShowBatchView);

        Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
        MediaCollection mc = ParameterManager.getMediaCollection(request);

        MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
        try {
            // Rebuilds the same all-media criteria as the entry handler so the offsets refer to
            // the same ordering of hits.
            searchCriteria.findAllMedia(mc);
            searchCriteria.setMediaFields(this.insight.getMediaFields(searchCriteria.getCollectionLimit()));
        } catch (InvalidSearchQuery ex) {
        }

        MediaSearchResult sr = null;
        if (searchCriteria != null && !searchCriteria.isEmpty()) {
            int offset = ParameterManager.getOffset(request, 0);
            int num = ParameterManager.getBatchSize(request, 20);
            sr = this.insight.findMedia(searchCriteria, offset, num);
        }

        List<Media> media = this.insight.getMediaFromSearchResult(sr, authenticable);
        mv.addObject("object", media);
        return mv;
    }

    public void setSlideShowBatchView(String slideShowBatchView) {
        this.slideShowBatchView = slideShowBatchView;
    }

    public ModelAndView handlePresentationSlideShow(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, DataAccessException, JSONException {
        ModelAndView mv = new ModelAndView(this.presentationSlideShowView);
        int pid = ParameterManager.getPresentationId(request, -1);
        // The presentation password is read from the session using the requested id, defaulting to
        // -1 when no id was given.
        String password = SessionManager.getStoredPresentationPassword(request, pid);

        Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
        Presentation presentation = this.insight.getPresentation(authenticable, pid, password);

        // A null presentation leaves the view with no model entries, as in the group handler.
        if (presentation != null) {
            List<Slide> slides = this.insight.getSlides(authenticable, presentation, false);
            // Slides are ordered reflectively by their getDisplayOrder value, so the slideshow
            // follows display order rather than retrieval order.
            Collections.sort(slides, new ReflectiveComparator("getDisplayOrder", 2));
            String embed = ParameterManager.getEmbedded(request);
            mv.addObject("title", presentation.getDisplayName());
            mv.addObject("presentation", presentation);
            // The "media" entry holds the presentation object itself, not a list, while the slides
            // go under their own key.
            mv.addObject("media", presentation);
            // Presentations have no batch path: all slides are loaded at once and the count is
            // simply the list size.
            mv.addObject("maxNumMedia", slides.size());
            mv.addObject("slides", slides);
            mv.addObject("embedded", embed);
            
            String appContext = SessionManager.getApplicationContext(request);
            String domain = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getRequestURI()));
            String requestedUrl = ParameterManager.getReturnUrl(request);
            String retUrl = isLinkableUrl(requestedUrl) ? requestedUrl : InsightUtils.constructPresentationsUrl(domain, appContext, MessageManager.getMessage(MessageManager.MessageKeys.PRESENTATIONS_PAGE, null, request));
               
            mv.addObject("returnUrl", retUrl);
            request.setAttribute(ParameterManager.ParamNames.returnUrl.toString(), retUrl);
        }

        return mv;
    }

    private static boolean isLinkableUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        try {
            String scheme = new URI(url).getScheme();
            return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        } catch (URISyntaxException ex) {
            return false;
        }
    }

    public ModelAndView handleFetchSlidesForSlideShow(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mv = new ModelAndView(this.fetchPresentationView);
        // A failure response is placed in the model first, so the view reports failure unless
        // slides are found below and replace it.
        ActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(
                MessageManager.MessageKeys.ADDED_IMAGE_FAILED, request), ActionResponse.Status.FAILED);
        mv.addObject("object", theResponse);

        int presentationId = ParameterManager.getPresentationId(request, -1);
        String password = SessionManager.getStoredPresentationPassword(request, presentationId);
        Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
        Presentation p = this.insight.getPresentation(authenticable, presentationId, password);
        // When the stored presentation cannot be loaded, the session's working presentation is
        // used instead.
        if (p == null) {
            p = SessionManager.getWorkingPresentation(request);
        }
        if (p != null) {
            List<Slide> slides = this.insight.getSlides(authenticable, p,
                    false);

            // Slides are put in display order as for the presentation slideshow page.
            Collections.sort(slides, new ReflectiveComparator("getDisplayOrder", 2));

            mv.addObject("recurse", 2);
            // Overwrites the failure response with the sorted slides under the same "object" key,
            // alongside the "recurse" value of 2 set just before.
            mv.addObject("object", slides);
        }
        return mv;
    }
}
