/*
 * Builds and caches media records from media IDs, and loads and saves external media records.
 * getLunaMedia takes the collection ID out of the media ID and finds the matching entry in the
 * configured collection list. It fills a LunaMedia from that collection's image file list, fetched
 * through the smart client, and caches it by media ID. External media are read and written through
 * the base DAO's object methods and kept in a separate cache. setAllMediaCollections must run
 * before any lookup, because getMediaCollection iterates that list and a null list throws
 * NullPointerException.
 */
package com.selmevia.insight.core.dao.legacy;

import com.luna.insight.server.ImageFile;
import com.luna.insight.server.InsightSmartClient;
import com.luna.insight.server.TrinityCollectionInfo;
import com.selmevia.insight.core.dao.MediaDao;
import com.selmevia.insight.core.domain.ExternalMedia;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.SharedLunaMedia;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.insight.core.domain.cache.LRUCache;
import com.selmevia.insight.core.utils.InsightUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * Legacy DAO for retrieving collection media
 *
 *
 */
public class LegacyMediaDao extends LegacyBaseDao implements MediaDao {

    /**
     * Keyed by the full media ID and filled only by constrcutLunaMedia, so failed lookups are
     * never cached.
     */
    protected LRUCache mediaCache = new LRUCache();
    protected LRUCache externalObjectDataCache = new LRUCache();

    protected String mediaTitleColumnName;
    protected List<MediaCollection> allMediaCollections;

    public LegacyMediaDao() {
        super();
    }

    /**
     * @param mediaCacheMaxSize the maximum number of cached media
     */
    public void setMediaCacheMaxSize(int mediaCacheMaxSize) {
        // Only the media cache is resized; the external media cache keeps whatever limit it was
        // created with.
        mediaCache.setMaximumSize(mediaCacheMaxSize);
    }

    public void setMediaTitleColumnName(String mediaTitleColumnName) {
        this.mediaTitleColumnName = mediaTitleColumnName;
    }

    public void setAllMediaCollections(List<MediaCollection> allMediaCollections) {
        this.allMediaCollections = allMediaCollections;
    }

    public LunaMedia getLunaMedia(String id) throws DataAccessException {

        LunaMedia media = null;

        // A hit returns the cached object without touching the collection list or the smart
        // client.
        if (mediaCache.contains(id)) {
            media = (LunaMedia) mediaCache.get(id);
        } else {
            String mediaCollectionId = InsightUtils.getCollectionIdFromLunaMediaId(id);
            // An ID with no collection part, or one matching no configured collection, makes this
            // method return null.
            if (StringUtils.isNotEmpty(mediaCollectionId)) {
                MediaCollection mc = getMediaCollection(mediaCollectionId);
                if (mc != null) {
                    media = constrcutLunaMedia(mc, id);
                }
            }
        }

        return media;
    }

    private LunaMedia constrcutLunaMedia(MediaCollection mc, String mediaId) {

        LunaMedia media = null;

        if (mc != null && StringUtils.isNotEmpty(mediaId)) {

            // Media in a shared collection get the SharedLunaMedia subtype; every other collection
            // gets a plain LunaMedia.
            if (mc instanceof SharedMediaCollection) {
                media = new SharedLunaMedia();
            } else {
                media = new LunaMedia();
            }
            media.setId(mediaId);
            media.setCollection(mc);
            media.setMediaId(InsightUtils.getMediaIdFromLunaMediaId(mediaId));
            media.setObjectId(InsightUtils.getObjectIdFromLunaMediaId(mediaId));
            media.setUniqueCollectionId(String.valueOf(mc.getUniqueCollectionId()));

            // Population runs before caching, so if it throws, nothing is cached and the next call
            // tries again.
            populateLunaMedia(media);
            mediaCache.put(mediaId, media);
        }

        return media;
    }

    private void populateLunaMedia(LunaMedia media) {

        if (media != null && media.getCollection() != null) {

            InsightSmartClient isc = getInsightSmartClient(media.getCollection());
            TrinityCollectionInfo tci = constructCollectionInfo(media.getCollection());

            Vector<ImageFile> imageFiles = isc.getImageFiles(media.getMediaId(), tci);

            if (CollectionUtils.isNotEmpty(imageFiles)) {

                // Indices 0 to 4 are read in a fixed order. With three image files, sizes 0 to 2
                // are set, then get(3) throws, which is caught and logged, and sizes 3 and 4 stay
                // unset.
                try {
                    if (imageFiles.get(0) != null) {
                        media.setType(ImageFile.getMediaTypeToString(imageFiles.get(0).getMediaType()));
                        media.setUrlSize0(prepareStaticImageUrl(imageFiles.get(0).getUrl()));
                    }

                    if (imageFiles.get(1) != null) {
                        media.setUrlSize1(prepareStaticImageUrl(imageFiles.get(1).getUrl()));
                    }

                    if (imageFiles.get(2) != null) {
                        media.setUrlSize2(prepareStaticImageUrl(imageFiles.get(2).getUrl()));
                    }

                    if (imageFiles.get(3) != null) {
                        media.setUrlSize3(prepareStaticImageUrl(imageFiles.get(3).getUrl()));
                    }

                    if (imageFiles.get(4) != null) {
                        media.setUrlSize4(prepareStaticImageUrl(imageFiles.get(4).getUrl()));
                    }
                } catch (Exception e) {
                    log.info(e);
                }

                // Runs outside the try block, so the largest-resolution data is set even when
                // reading the size URLs stopped early.
                ImageFile largestResolution = getLargestResolutionImageFile(imageFiles);
                if (largestResolution != null) {
                    media.setMaxLevel(largestResolution.getResolution());
                    media.setUrlSource(getSourceUrl(largestResolution.getUrl()));

                    if (largestResolution.getImageSize() != null) {
                        // The casts to int drop any fractional part of the reported dimensions.
                        media.setMaxHeight((int) largestResolution.getImageSize().getHeight());
                        media.setMaxWidth((int) largestResolution.getImageSize().getWidth());
                    }
                }
            }
        }
    }

    /**
     * Drops the query string, so "img/a.jpg?w=100" becomes "img/a.jpg". Null or empty input
     * returns null.
     */
    private String prepareStaticImageUrl(String url) {

        String toReturn = null;

        if (StringUtils.isNotEmpty(url)) {

            int index = url.indexOf("?");

            if (index >= 0) {
                toReturn = url.substring(0, index);
            } else {
                toReturn = url;
            }
        }

        return toReturn;
    }

    /**
     * Null input gives "". Empty input goes on to prepareStaticImageUrl and gives null.
     */
    private String getSourceUrl(String url) {

        String toReturn = "";

        if (url != null) {
            // *.sid urls are cut off right after the extension
            if (url.contains(".sid")) {
                // Cuts at the first ".sid" and keeps its four characters, so "x/a.sid?lvl=3"
                // becomes "x/a.sid".
                toReturn = url.substring(0, url.indexOf(".sid") + 4);
            } else {
                toReturn = prepareStaticImageUrl(url);
            }
        }

        return toReturn;
    }

    /**
     * Returns null when the list is empty or no entry has format 1 or 13.
     */
    private ImageFile getLargestResolutionImageFile(Vector<ImageFile> imageFiles) {

        ImageFile imf = null;

        if (CollectionUtils.isNotEmpty(imageFiles)) {

            // Walks the list from the end, so the entry of format 1 or 13 nearest the end is returned.
            for (int i = imageFiles.size() - 1; i >= 0 && i < imageFiles.size(); i--) {

                imf = imageFiles.get(i);

                if (imf != null && (imf.getFormat() == 1 ||
                        imf.getFormat() == 13)) {
                    return imf;
                }
            }
        }

        return null;
    }

    private MediaCollection getMediaCollection(String mediaCollectionId) {

        if (StringUtils.isNotEmpty(mediaCollectionId)) {

            for (MediaCollection mc : allMediaCollections) {
                // Matches IDs case-insensitively and returns the first collection in list order
                // that matches.
                if (StringUtils.equalsIgnoreCase(mc.getId(), mediaCollectionId)) {
                    return mc;
                }
            }
        }

        return null;
    }

    // Methods for external media objects

    public ExternalMedia getExternalMedia(final String id) {

        // A cache miss and a cached absence look the same here, because only non-null results are
        // ever stored.
        ExternalMedia eod = (ExternalMedia) externalObjectDataCache.get(id);

        if (eod == null) {
            try {
                eod = constructExternalObjectData(id);
                if (eod != null) {
                    // Missing records are not cached, so every lookup for an unknown ID queries
                    // again.
                    externalObjectDataCache.put(id, eod);
                }
            } catch (SQLException e) {
                log.error(e);
                // A SQL failure becomes Spring's resource-failure exception, which keeps it apart
                // from the not-found case below.
                throw new DataAccessResourceFailureException("Unexpected error, unable to retrieve Media!", e);
            }
        }

        if (eod == null) {
            // Reached when the record is not found, and the message includes the requested ID.
            throw new DataRetrievalFailureException("Unable to locate image! [" + id + "]");
        }

        return eod;
    }


    public void saveExternalObjectData(final ExternalMedia eod) throws DataAccessException {
        try {
            saveObject(eod);
            // The cache is updated only after saveObject returns, under the key getIdentity gives;
            // a failed save leaves the cache as it was.
            externalObjectDataCache.put(eod.getIdentity(), eod);
        } catch (SQLException e) {
            log.error(e);
            throw new DataAccessResourceFailureException("Unable to save newly created ExternalObjectData", e);
        }
    }


    private ExternalMedia constructExternalObjectData(final String id) throws SQLException {

        // Passes the type and ID to the base class's constructObjectOnly, which may return null
        // when nothing matches.
        return (ExternalMedia) constructObjectOnly(ExternalMedia.class, id);
    }
}
