/*
 * Implements the import operations by validating input, writing through three DAOs set by setters,
 * and reporting the result in a SimpleActionResponse, where a DataAccessException becomes FAILED
 * with its message. A collection is saved first, then its preview, summary description and W4
 * fields are merged into one list and saved. Removing a collection deletes the collection, its
 * fields and its search index entries, in that order. Media are only added to or removed from the
 * search index.
 */
package com.selmevia.insight.core.domain.logic;

import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.dao.MediaFieldDao;
import com.selmevia.insight.core.dao.SearchIndexDao;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.SimpleActionResponse;
import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;

public class StandardImporter implements ImporterFacade
{

    private static final LogUtils log = new LogUtils(StandardImporter.class);

    private MediaCollectionDao mediaCollectionDao;
    private MediaFieldDao mediaFieldDao;
    private SearchIndexDao searchIndexDao;

    /**
     * Upper limits that validate(MediaCollection) applies to the preview and summary description
     * lists; nothing in the class changes them from 4.
     */
    private int numberOfPreviewFields = 4;
    private int numberOfSummaryDescriptionFields = 4;

    private void initialize()
    {


    }

    public void setMediaCollectionDao(MediaCollectionDao mediaCollectionDao) {
        this.mediaCollectionDao = mediaCollectionDao;
    }

    public void setMediaFieldDao(MediaFieldDao mediaFieldDao) {
        this.mediaFieldDao = mediaFieldDao;
    }

    public void setSearchIndexDao(SearchIndexDao searchIndexDao) {
        this.searchIndexDao = searchIndexDao;
    }

    /**
     * Runs only if validation passes; otherwise the FAILED validation response is returned as it
     * is. A DataAccessException reports its own message, while any other exception gets an
     * Unexpected Error prefix and is logged.
     */
    public ActionResponse saveMediaCollection(MediaCollection mc) {
        SimpleActionResponse response = validate(mc);
        if (response.succeeded()) {
            try {
                mediaCollectionDao.saveMediaCollection(mc);
                //collect the preview, summary description and W4 fields of the collection and save them together, each once
                List<MediaField> mfs = new ArrayList<MediaField>();
                // validate already rejects null preview and summary lists, so only the W4 list can
                // be null at this point.
                if(mc.getPreviewMediaFields() != null)
                    mfs.addAll(mc.getPreviewMediaFields());
                // subtract leaves out fields already gathered, so a field shared by two lists is
                // saved once. For example, previews [A,B] and summaries [B,C] give [A,B,C].
                if(mc.getSummaryDescriptionMediaFields() != null)
                    mfs.addAll(CollectionUtils.subtract(mc.getSummaryDescriptionMediaFields(), mfs));
                if(mc.getW4MediaFields() != null)
                    mfs.addAll(CollectionUtils.subtract(mc.getW4MediaFields(), mfs));
                mediaFieldDao.saveMediaFields(mfs, mc);
                response.setStatus(ActionResponse.Status.SUCCESS);
            } catch (DataAccessException e) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage(e.getMessage());
            } catch (Exception e) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("Unexpected Error: " + e.getMessage());
                log.error(e);
            }
        }
        return response;
    }

    public ActionResponse removeMediaCollection(MediaCollection mc) {
        // Starts as SUCCESS with no validation, so the succeeded check always passes and the
        // collection is never checked here.
        SimpleActionResponse response = new SimpleActionResponse("", ActionResponse.Status.SUCCESS);
        if (response.succeeded()) {
            try {
                // If one step throws, the later steps are skipped and the response is FAILED, with
                // the earlier deletions already done.
                mediaCollectionDao.deleteMediaCollection(mc);
                mediaFieldDao.deleteMediaFields(mc);
                searchIndexDao.removeFromSearch(mc);
                response.setStatus(ActionResponse.Status.SUCCESS);
                response.setMessage("");
            } catch (DataAccessException e) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage(e.getMessage());
            } catch (Exception e) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("Unexpected Error: " + e.getMessage());
                log.error(e);
            }
        }
        return response;
    }

    /**
     * Does no validation and catches only DataAccessException, so any other runtime exception from
     * the index reaches the caller.
     */
    public ActionResponse removeMedia(Media media) {
        SimpleActionResponse response = new SimpleActionResponse();
        try {
            searchIndexDao.removeFromSearch(media);
            response.setStatus(ActionResponse.Status.SUCCESS);
            response.setMessage("");
        } catch (DataAccessException e) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage(e.getMessage());
        }
        return response;
    }

    public ActionResponse saveMedia(Media media) {
        SimpleActionResponse response = validate(media);
        if (response.succeeded()) {
            try {
                // Only a DataAccessException is turned into FAILED; other exceptions from the
                // index reach the caller.
                searchIndexDao.addToSearch(media);
                response.setStatus(ActionResponse.Status.SUCCESS);
                response.setMessage("");
            } catch (DataAccessException e) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage(e.getMessage());
            }
        }
        return response;
    }

    public ActionResponse saveMedia(List<Media> media) {
        // The whole list is validated before anything is indexed, so one invalid item stops the
        // batch and nothing is added.
        SimpleActionResponse response = validate(media);
        if (response.succeeded()) {
            try {
                searchIndexDao.addToSearch(media);
                response.setStatus(ActionResponse.Status.SUCCESS);
                response.setMessage("");
            } catch (DataAccessException e) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage(e.getMessage());
            }
        }
        return response;
    }

    /**
     * Returns the first failing item's response with the item's toString put in front of the
     * message. A null or empty list is FAILED. For example, with [valid, untitled] the result is
     * FAILED with the message "<untitled>: Media must contain a display title".
     */
    private SimpleActionResponse validate(List<Media> media) {
        SimpleActionResponse response = new SimpleActionResponse("", ActionResponse.Status.SUCCESS);
        if (!CollectionUtils.isEmpty(media)) {
            for (Media m : media) {
                response = validate(m);
                if (!response.succeeded()) {
                    //if it fails we return the response with the message
                    response.setMessage(m + ": " + response.getMessage());
                    return response;
                }
            }
        } else {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media is null or empty.");
        }
        return response;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. For example, media with
     * neither identity nor title gets only the identity message. All three URL sizes must be
     * non-empty.
     */
    private SimpleActionResponse validate(Media media) {
        SimpleActionResponse response = new SimpleActionResponse("", ActionResponse.Status.SUCCESS);
        if (media == null) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media is null.");
        } else if (media.getIdentity() == null) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media must contain an identity.");
        } else if (media.getCollection() == null) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media must have a collection set");
        } else if (StringUtils.isEmpty(media.getUrlSize0()) || StringUtils.isEmpty(media.getUrlSize1()) || StringUtils.isEmpty(media.getUrlSize2())) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media must contain urls for size 0 thru 2.");
        } else if (StringUtils.isEmpty(media.getDisplayTitle())) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media must contain a display title");
        } else if (media instanceof LunaMedia) {
            if (!InsightUtils.isValidLunaMediaIdFormat(((LunaMedia) media).getId())) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("Luna Media has an invalid id format.");
            } else if (((LunaMedia) media).getObjectId() < 0) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("Media must have an object id set.");
            } else if (StringUtils.isEmpty(((LunaMedia) media).getInstitutionId())) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("Media must have an institution id set.");
            }
        }
        return response;
    }


    /**
     * id and institutionId must be non-empty, and serverId and uniqueCollectionId must be 0 or
     * more, so 0 passes. The preview and summary lists must be present, may be empty and hold at
     * most 4 each, so 5 preview fields fail. The W4 list is not checked.
     */
    private SimpleActionResponse validate(MediaCollection mc) {
        SimpleActionResponse response = new SimpleActionResponse("", ActionResponse.Status.SUCCESS);
        if (mc == null) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media Collection is null.");
        } else if (StringUtils.isEmpty(mc.getId()) || mc.getServerId() < 0 || mc.getUniqueCollectionId() < 0 || StringUtils.isEmpty(mc.getInstitutionId())) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media Collection must have a valid id, serverId, unqiueCollectionId, and institutionId set.");
        } else if (StringUtils.isEmpty(mc.getCollectionName()) || StringUtils.isEmpty(mc.getAbbreviatedName())) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media Collection must have at a collection and abbreviated name.");
        } else if (mc.getPreviewMediaFields() == null || mc.getPreviewMediaFields().size() > numberOfPreviewFields) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media Collection must have at most " + numberOfPreviewFields + " preview fields");
        } else if (mc.getSummaryDescriptionMediaFields() == null || mc.getSummaryDescriptionMediaFields().size() > numberOfSummaryDescriptionFields) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Media Collection must have at most " + numberOfSummaryDescriptionFields + " summary description fields");
        }
        return response;
    }


}
