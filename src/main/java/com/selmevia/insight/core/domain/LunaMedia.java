/*
 * A concrete Media for one item, identified by a dash-separated string id. The unique collection
 * id, media id and object id are each read from their own field first; when that field is unset,
 * the value is parsed out of the id and stored back so later calls skip the parse. The list of
 * field values drives the display title and the preview and summary lists, which are filtered by
 * flags on each value's MediaField and sorted by reflection on a sort getter. Equality compares
 * the stored collection id and object id.
 */
package com.selmevia.insight.core.domain;

import com.techempower.ReflectiveComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class LunaMedia extends Media {

    protected int objectId;
    protected String id;
    protected String urlSource;
    protected String institutionId;

    protected int maxLevel;
    protected int maxWidth;
    protected int maxHeight;
    protected MediaCollection collection;

    /**
     * Stores every value through the setters, so a null field value list becomes an empty list.
     */
    public LunaMedia(String uniqueCollectionId, int objectId, int mediaId,  List<MediaFieldValue> fieldValues) {
        setUniqueCollectionId(uniqueCollectionId);
        setObjectId(objectId);
        setMediaId(mediaId);
        setFieldValues(fieldValues);
    }

    public LunaMedia() {
        // An empty collection id and zero ids leave the getters free to derive these values from
        // the string id once it is set.
        this("", 0, 0, null);
    }

    @Override
    public String getUniqueCollectionId() {
        String mcid = super.getUniqueCollectionId();
        // Parsing runs only when the stored value is null or empty. For the id "a-b-c-7-42", the
        // parts are [a, b, c, 7, 42] and the result is "a-b-c". With fewer than three parts, the
        // stored value is returned unchanged.
        if(StringUtils.isEmpty(mcid) && id != null) {
            String[] parts = id.split("-");
            if(parts.length > 2) {
                mcid = parts[0] + "-" + parts[1] + "-" + parts[2];
                setUniqueCollectionId(mcid);
            }
        }
        return mcid;
    }
    
    @Override
    public int getMediaId() {
        int mediaId = super.getMediaId();
        // Takes the text after the last dash. "a-b-c-7-42" gives 42, and an id with no dash is
        // parsed whole. Text that is not a number leaves the current value, because toInt falls
        // back to it. The result is stored even when it has not changed.
        if(mediaId < 1 && id != null) {          
            String mid = id.substring(id.lastIndexOf("-") + 1);
            mediaId = NumberUtils.toInt(mid, mediaId);
            setMediaId(mediaId);
        }
        return mediaId;
    }

    public int getObjectId() {
        int objectId = this.objectId;
        // Uses the fourth dash-separated part, so "a-b-c-7-42" gives 7. An id with four or fewer
        // parts leaves the stored value unchanged.
        if(objectId < 1 && id != null) {
            String[] parts = id.split("-");
            if(parts.length > 3) {
                objectId = NumberUtils.toInt(parts[3], objectId);
                this.objectId = objectId;
            }            
        }
        return objectId;
    }

    public void add(MediaFieldValue fieldValue) {
        // Null values are dropped. The list is never null here, because setFieldValues replaces
        // null with an empty list.
        if (fieldValue != null) {
            this.fieldValues.add(fieldValue);
        }
    }

    public List<MediaFieldValue> getFieldValues() {
        return fieldValues;
    }

    public void setFieldValues(List<MediaFieldValue> fieldValues) {
        this.fieldValues = fieldValues;
        if (this.fieldValues == null) {
            this.fieldValues = new ArrayList<MediaFieldValue>();
        }
    }

    @Override
    public String getDisplayTitle() {
        // Scans only while no title is set. Each matching field with a non-null value overwrites
        // the previous one, so the last such field in the list wins, and the title is then stored
        // so later calls skip the scan.
        if (super.getDisplayTitle() == null && CollectionUtils.isNotEmpty(fieldValues)) {
            for (MediaFieldValue mfv : fieldValues) {
                if(mfv.getField().isDisplayTitleField()) {
                    if(mfv.getValue() != null) {
                        super.setDisplayTitle(String.valueOf(mfv.getValue()));
                    }
                }
            }
        }

        return super.getDisplayTitle();
    }


    public List getSummaryFieldValues() {        
        // Builds a new list on each call, skipping null entries and keeping only
        // summary-description fields, then orders them by each value's
        // getSummaryDescriptionFieldSort result.
        List<MediaFieldValue> mediaSummaryFieldValues = new ArrayList<MediaFieldValue>();
        for (MediaFieldValue mfv : fieldValues) {
            if(mfv != null && mfv.getField().isSummaryDescriptionField()) {
                mediaSummaryFieldValues.add(mfv);                
            }
        }
        // sort
        Collections.sort(mediaSummaryFieldValues, new ReflectiveComparator("getSummaryDescriptionFieldSort",2));
        return mediaSummaryFieldValues;
    }
    
    public List getPreviewFieldValues() {
        // Same filtering and sorting as getSummaryFieldValues, but for preview fields, ordered by
        // getPreviewFieldSort.
        List<MediaFieldValue> previewFieldValues = new ArrayList<MediaFieldValue>();
        for (MediaFieldValue mfv : fieldValues) {
            if(mfv != null && mfv.getField().isPreviewField()) {
                previewFieldValues.add(mfv);                
            }
        }
        // sort
        Collections.sort(previewFieldValues, new ReflectiveComparator("getPreviewFieldSort",2));
        return previewFieldValues;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    @Override
    public boolean equals(Object o){
        if(o != null && o instanceof LunaMedia){
            LunaMedia m = (LunaMedia) o;
            // Compares the stored fields directly, without the id parsing that
            // getUniqueCollectionId and getObjectId perform, and ignores the media id and the
            // string id.
            if(StringUtils.equals(this.uniqueCollectionId, m.uniqueCollectionId) && this.objectId == m.objectId){
                return true;
            }
        }
        return false; 
    }

    /**
     * Returns the value of the first entry whose field id matches, or null when no entry matches.
     */
    public Object findFieldValue(int fieldId) {
        for(MediaFieldValue mfv : fieldValues) {
            if(mfv.getField().getFieldId() == fieldId) {
                return(mfv.getValue());
            }
        }        
        return(null);        
    }

    public String getId() {
        return id;
    }

    public Object getIdentity() {
        return getId();
    }
    
    public void setId(String id) {
        this.id = id;
    }

    public String getUrlSource() {
        return urlSource;
    }

    public void setUrlSource(String urlSource) {
        this.urlSource = urlSource;
    }
    
    @Override
    public String toString() {
        // Reads the displayTitle field directly, so it does not trigger the title scan, and prints
        // an empty string when no title is set.
        return("Media[" + id +"]:" + StringUtils.defaultIfEmpty(displayTitle,""));
    }

    @Override
    public MediaCollection getCollection() {
        return collection;
    }

    public void setCollection(MediaCollection collection) {
        this.collection = collection;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }
}
