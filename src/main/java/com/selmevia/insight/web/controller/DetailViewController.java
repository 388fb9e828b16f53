package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.dao.exceptions.AuthenticationFailureException;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.SimpleActionResponse;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.dao.DataAccessException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Controller for the detailed view of an image
 * 
 */
public class DetailViewController extends MultiActionController {
    protected LogUtils log = new LogUtils(this);

    private InsightFacade insight;
    private String detailView = "detailView";
    private String detailViewSubmit = "detailViewSubmit";
    private String mediaExportView = "mediaExportView";

    /**
     * Bean method.
     * 
     * @param insight insight facade
     */
    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }

    /**
     * Bean method.
     * 
     * @param view jsp view name
     */
    public void setDetailView(String view) {
        this.detailView = view;
    }

    /**
     * Bean method.
     * 
     * @param view jsp view name
     */
    public void setDetailViewSubmit(String view) {
        this.detailViewSubmit = view;
    }
    
    /**
     * Bean method.
     * 
     * @param mediaExportView jsp view name for the export view
     */
    public void setMediaExportView(String mediaExportView) {
        this.mediaExportView = mediaExportView;
    }

    /**
     * Shows the detail view of a media item; forwards to the login page if the media can't be accessed anonymously.
     * 
     * @param request http servlet request
     * @param response http servlet response
     * @return spring model and view
     * @throws ServletException
     * @throws IOException
     */
    public ModelAndView handleDetailView(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ModelAndView mv = new ModelAndView(detailView);
        try {
            populateModelAndView(request, response, mv);
        }
        catch (DataAccessException d) {
            String loginUrl = request.getServletPath() + MessageManager.getMessage(MessageManager.MessageKeys.LOGIN_URL, request);
            request.getRequestDispatcher(loginUrl).forward(request, response);
            return null;
        }
        return mv;
    }

    /**
     * Adds a media item to a media group.
     * 
     * @param request http servlet request
     * @param response http servlet response
     * @return spring model and view
     * @throws ServletException
     */
    public ModelAndView handleDetailViewSubmit(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        ModelAndView mv = new ModelAndView(detailViewSubmit);

        SimpleActionResponse theResponse = new SimpleActionResponse(MessageManager.getMessage(MessageManager.MessageKeys.ADDED_IMAGE_FAILED,
                request), ActionResponse.Status.FAILED);

        int mgid = ParameterManager.getMediaGroupId(request, -1);
        String mid = ParameterManager.getMediaId(request);
        if (mgid > -1 && mid != null) {
            try {
                insight.addMediaToGroup(mgid, mid, SessionManager.getUser(request));
                theResponse.setStatus(ActionResponse.Status.SUCCESS);
                theResponse.setMessage(MessageManager.getMessage(MessageManager.MessageKeys.ADDED_IMAGE_SUCCESSFULLY, request));
            }
            catch (Exception e) {
                log.error("Unable to add Media id=" + mid + " to Group id=" + mgid + " for Username="
                        + SessionManager.getUser(request).getUsername() + ".");
                theResponse.setMessage(MessageManager.getMessage(MessageManager.MessageKeys.ADDED_IMAGE_FAILED_NOSAVE_TOGROUP, request));
                log.error(e);
            }
        }
        else {
            theResponse.setMessage(MessageManager.getMessage(MessageManager.MessageKeys.ADDED_IMAGE_FAILED, request));
        }

        mv.addObject("object", theResponse);

        return mv;
    }

    /**
     * Exports a single media item if the credentials allow exporting.
     * 
     * @param request http servlet request
     * @param response http servlet response
     * @return spring model and view
     * @throws Exception
     */
    public ModelAndView handleExportDetailView(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView(mediaExportView);

        String mediaId = ParameterManager.getMediaId(request);
        if (mediaId == null) {
        	throw new AuthenticationFailureException("Error: access is denied to export this group.");
        }

        if (SessionManager.getCredentials(request).isExportAllowed()) {
        	Media media = insight.getMedia(SessionManager.getCredentials(request), mediaId);
        	List<Media> mediaList = new ArrayList<Media>();
        	mediaList.add(media);
        	mv.addObject("mediaList", mediaList);
        	mv.addObject("media", media);
        	mv.addObject("displayName", media.getDisplayName());
        }

        return mv;
    }
    
    /**
     * Populates all the objects relevent to populating the view page.
     * 
     * @param request http servlet request
     * @param response http servlet response
     * @param mv spring model and view object
     * @throws DataAccessException
     */
    private void populateModelAndView(HttpServletRequest request, HttpServletResponse response, ModelAndView mv) throws DataAccessException {
        Media media = null;
        User user = SessionManager.getUser(request);
        MediaGroup defaultGroup = null;

        try {
            media = insight.getMedia(SessionManager.getAuthenticatedEntity(request).getCredentials(), ParameterManager.getMediaId(request), true);
        }
        catch (DataAccessException d) {
            if (user == null) {
                throw d;
            }
            else {
                mv.addObject("errorMessage", MessageManager.getMessage(MessageManager.MessageKeys.COMMON_UNKNOW_OR_INSUFFICIENT_PRIVILEGE, request));
            }
        }

        List<MediaGroup> myGroups = new ArrayList<MediaGroup>();
        if (user != null) {
            myGroups = insight.getMediaGroups(user);
            defaultGroup = insight.getMediaGroup(user.getDefaultGroupId(), user);
        }
        mv.addObject("myGroups", myGroups);
        mv.addObject("user", user);
        mv.addObject("media", media);
        mv.addObject("defaultGroup", defaultGroup);
        if (media != null && media.getFieldValues().size() <= 0) {
            mv.addObject("noInfo", true);
        }
    }
}
