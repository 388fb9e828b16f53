/*
 * Abstract base for one item in a collection. It holds the item's unique collection id, media id,
 * display title, five size-ranked URLs and its media type. The type is kept both as a string and
 * as an enum, and setMediaType keeps the two in step. The URL helpers either pick the largest
 * non-empty URL or collect every non-empty one. Subclasses supply the collection and the field
 * value lists.
 */
package com.selmevia.insight.core.domain;

import com.selmevia.insight.core.domain.search.MediaResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a single image in a image collection.
 */
public abstract class Media implements MediaResult {

    protected String uniqueCollectionId;
    protected int mediaId;

    /**
     * Five sizes numbered 0 to 4. getLargestUrlAvailable treats a higher number as a larger size.
     */
    protected String urlSize0;
    protected String urlSize1;
    protected String urlSize2;
    protected String urlSize3;
    protected String urlSize4;    
    protected String displayTitle;
 
    protected String mediaType;    
    /**
     * Enum form of mediaType. setMediaType sets both, and the getters rebuild whichever one is
     * missing.
     */
    protected MediaType type;      
    protected List<String> fullImageUrls;
    
    
    protected List<MediaFieldValue> fieldValues;

    public enum MediaType { IMAGE, VIDEO, AUDIO } 

    public String getUniqueCollectionId() {

        return uniqueCollectionId;

    }

    public void setUniqueCollectionId(String collectionId) {

        this.uniqueCollectionId = collectionId;

    }

    public String getDisplayTitle() {

        return displayTitle;

    }

    public void setDisplayTitle(String title) {

        this.displayTitle = title;
        
    }
    
    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getUrlSize0() {
        return urlSize0;
    }

    public void setUrlSize0(String urlSize0) {
        this.urlSize0 = urlSize0;
    }

    public String getUrlSize1() {
        return urlSize1;
    }

    public void setUrlSize1(String urlSize1) {
        this.urlSize1 = urlSize1;
    }

    public String getUrlSize2() {
        return urlSize2;
    }

    public void setUrlSize2(String urlSize2) {
        this.urlSize2 = urlSize2;
    }

    public String getUrlSize3() {
        return urlSize3;
    }

    public void setUrlSize3(String urlSize3) {
        this.urlSize3 = urlSize3;
    }

    public String getUrlSize4() {
        return urlSize4;
    }

    public void setUrlSize4(String urlSize4) {
        this.urlSize4 = urlSize4;
    }

    /**
     * Checks sizes from 4 down to 0 and returns the first non-empty URL. With only sizes 1 and 2
     * set, it returns the size 2 URL. It returns an empty string, not null, when none is set.
     */
    public String getLargestUrlAvailable() {
        String largest = "";
        if(!StringUtils.isEmpty(getUrlSize4())) {
            largest = getUrlSize4();
        } else if(!StringUtils.isEmpty(getUrlSize3())) {
            largest = getUrlSize3();
        } else if(!StringUtils.isEmpty(getUrlSize2())) {
            largest = getUrlSize2();
        } else if(!StringUtils.isEmpty(getUrlSize1())) {
            largest = getUrlSize1();
        }  else if(!StringUtils.isEmpty(getUrlSize0())) {
            largest = getUrlSize0();
        }
        return largest;
    }

    public String getDisplayName() {
        return displayTitle;
    }

    public String getDescription() {
        // Always empty at this level.
        return "";
    }
    
    // ----------------------------------------------------------------------------
    // c:  abstract Media methods
    // ----------------------------------------------------------------------------

    public abstract MediaCollection getCollection();
    public abstract List getFieldValues();
    public abstract void setFieldValues(List<MediaFieldValue> fieldValues);
    public abstract List getSummaryFieldValues();
    public abstract List getPreviewFieldValues();

    public void setMediaType(String mediaType) {
        // Both values are reset first, so a null argument leaves both null. Matching ignores case:
        // "video" sets VIDEO and keeps the string "video" as given. A name outside the enum, such
        // as "pdf", clears both.
        type = null;
        this.mediaType = mediaType;
        try {
            if(mediaType != null) {
                type = MediaType.valueOf(mediaType.toUpperCase());
            }
        } catch(IllegalArgumentException iae) {
            type = null;
            this.mediaType = null;
        }
    }

    public void setType(String mediaType) {
        setMediaType(mediaType);
    }

    public String getMediaType() {
        // Rebuilds the string from the enum name when only the enum was set directly, for example
        // "IMAGE".
        if(mediaType == null && type != null) {
            setMediaType(type.toString());
        }
        return(mediaType);
    }

    public MediaType getType() {        
        // Rebuilds the enum from the string. A string that does not match also clears the string.
        if(type == null && mediaType != null) {
            setMediaType(mediaType);       
        } 
        return(type);
    }

    public boolean isImage() {
        // Reads the type field directly, not getType, so a type held only as a string is not
        // converted here and the result is false until getType or setMediaType has run.
        if(type == MediaType.IMAGE) {
            return(true);
        }
        return false;
    }

    public boolean isVideo() {
        if(type == MediaType.VIDEO) {
            return(true);
        }
        return false;
    }

    public boolean isAudio() {
        if(type == MediaType.AUDIO) {
            return(true);
        }
        return false;
    }
    
    public List<String> getFullImageUrls() {
        // Built once, smallest size first, and then cached. URLs set after the first call are not
        // added to the list.
        if(this.fullImageUrls == null) {
            fullImageUrls = new ArrayList<String>();             
            if(!StringUtils.isEmpty(getUrlSize0())) {
                fullImageUrls.add(getUrlSize0());
            }
            if(!StringUtils.isEmpty(getUrlSize1())) {
                fullImageUrls.add(getUrlSize1());
            }
            if(!StringUtils.isEmpty(getUrlSize2())) {
                fullImageUrls.add(getUrlSize2());
            }
            if(!StringUtils.isEmpty(getUrlSize3())) {
                fullImageUrls.add(getUrlSize3());
            }
            if(!StringUtils.isEmpty(getUrlSize4())) {
                fullImageUrls.add(getUrlSize4());
            }  
        }
        return(fullImageUrls);
    }  
}
