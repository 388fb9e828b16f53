/*
 * Describes one media collection: where it is served from, its ids, names, language and country
 * codes, flags, extended display properties and its list of MediaFields. Three derived field lists
 * (W4, preview and summary description) are filtered from mediaFields the first time each is
 * requested and then cached, and each can also be set directly. The remaining members are plain
 * accessors, with the fields declared at the end of the class.
 */
package com.selmevia.insight.core.domain;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * Abstraction of a data collection or grouping
 *  of images in the Luna Image Core database.
 */
public class MediaCollection
{

    // ========================================================================

    public List<MediaField> getW4MediaFields() {
        // Builds the list only when mediaFields is set and the cached list is null or empty;
        // Spring's CollectionUtils.isEmpty treats both cases the same. If no field matches, the
        // cache stays empty and the scan runs again on the next call. Once the cache is non-empty,
        // a later setMediaFields call does not change it.
        if (mediaFields != null && CollectionUtils.isEmpty(w4MediaFields)) {
            w4MediaFields = new ArrayList<>();
            for (MediaField mf : mediaFields) {
                // A field counts as a W4 field when its W4 type is non-null.
                if (mf.getW4Type() != null) {
                    w4MediaFields.add(mf);
                }
            }
        }
        // Null when no media fields are set and nothing was set directly.
        return w4MediaFields;
    }
    
    public void setW4MediaFields(List<MediaField> mfs) {
        // A list set here is returned as given unless it is null or empty, in which case the next
        // get call rebuilds it from mediaFields.
        this.w4MediaFields = mfs;
    }
    
    public List<MediaField> getPreviewMediaFields() {
        // Same caching rule as getW4MediaFields, keeping fields flagged for preview.
        if(mediaFields != null && CollectionUtils.isEmpty(previewMediaFields)) {
            previewMediaFields = new ArrayList<MediaField>();
            for(MediaField mf : mediaFields) {
                if(mf.isPreviewField()) {
                    previewMediaFields.add(mf);
                }
            }
        }
        return previewMediaFields;
    }
    
    public void setPreviewMediaFields(List<MediaField> mfs) {
        this.previewMediaFields = mfs;
    }    
    
    public List<MediaField> getSummaryDescriptionMediaFields()
    {
        // Same caching rule as getW4MediaFields, keeping fields flagged as summary-description
        // fields.
        if(mediaFields != null && CollectionUtils.isEmpty(summaryDescriptionMediaFields)) {
            summaryDescriptionMediaFields = new ArrayList<MediaField>();
            for(MediaField mf : mediaFields) {
                if(mf.isSummaryDescriptionField()) {                
                    summaryDescriptionMediaFields.add(mf);
                }
            }
        }
        return summaryDescriptionMediaFields;
    }
    
    public void setSummaryDescriptionMediaFields(List<MediaField> mfs)
    {
        this.summaryDescriptionMediaFields = mfs;
    }    
    
    
    public List<MediaField> getMediaFields() {
        return mediaFields;
    }

    public void setMediaFields(List<MediaField> mediaFields) {
        // Does not reset the three derived lists, so any of them that is already non-empty keeps
        // its earlier contents.
        this.mediaFields = mediaFields;
    }

    // ========================================================================
    
    public String getStandardName() {
        return this.standardName;
    }
    
    public void setStandardName(String standardName) {
            this.standardName = standardName;
    }
    
    public int getGroupProfileId() {
        return groupProfileId;
    }
    
    public void setGroupProfileId(int groupProfileId) {
        this.groupProfileId = groupProfileId;
    }
    
    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAbbreviatedName() {
        return abbreviatedName;
    }

    public void setAbbreviatedName(String abbreviatedName) {
        this.abbreviatedName = abbreviatedName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getCopyrightStatement() {
        return copyrightStatement;
    }

    public void setCopyrightStatement(String copyrightStatement) {
        this.copyrightStatement = copyrightStatement;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public ExtendedCollectionProperties getExtendedCollectionProperties() {
        return extendedCollectionProperties;
    }

    public void setExtendedCollectionProperties(ExtendedCollectionProperties extendedCollectionProperties) {
        this.extendedCollectionProperties = extendedCollectionProperties;
    }

    public String getGroupKeyCode() {
        return groupKeyCode;
    }

    public void setGroupKeyCode(String groupKeyCode) {
        this.groupKeyCode = groupKeyCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isMedeEnabled() {
        return medeEnabled;
    }

    public void setMedeEnabled(boolean medeEnabled) {
        this.medeEnabled = medeEnabled;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stored as an int here, while Media keeps a string uniqueCollectionId that LunaMedia can
     * derive from the first three dash-separated parts of its id.
     */
    public int getUniqueCollectionId() {
        return uniqueCollectionId;
    }

    public void setUniqueCollectionId(int uniqueCollectionId) {
        this.uniqueCollectionId = uniqueCollectionId;
    }

    public String getVcId() {
        return vcId;
    }

    public void setVcId(String vcId) {
        this.vcId = vcId;
    }

    public boolean isVirtualCollection() {
        return virtualCollection;
    }

    public void setVirtualCollection(boolean virtualCollection) {
        this.virtualCollection = virtualCollection;
    }

    // ========================================================================

    @Override
    public String toString() {
        // Shows only the id and ends with a newline, in the same format as
        // ExtendedCollectionProperties.
        return "MediaCollection[" + id + "]\n";
    }

    // ========================================================================

    public boolean isPublicCollection() {
        return publicCollection;
    }

    public void setPublicCollection(boolean publicCollection) {
        this.publicCollection = publicCollection;
    }

    public int getProfileId() {
        return this.profileId;
    }

    public void setProfileId(int id) {
        this.profileId = id;
    }

    public int getUserCollection() {
        return this.userCollection;
    }

    public void setUserCollection(int userCollection) {
        this.userCollection = userCollection;
    }
    
    public String getSessionCodeKey() {
        return sessionCodeKey;
    }

    public void setSessionCodeKey(String sessionCodeKey) {
        this.sessionCodeKey = sessionCodeKey;
    }

    public String getSessionGroupName() {
        return sessionGroupName;
    }

    public void setSessionGroupName(String sessionGroupName) {
        this.sessionGroupName = sessionGroupName;
    }

    protected String id;
    protected int serverId;
    protected int uniqueCollectionId;
    protected String vcId;
    protected String institutionId;
    protected int serverPort;
    protected String serverAddress;
    /**
     * Integer code exposed through getType and setType, separate from Media's MediaType enum.
     */
    protected int type;
    protected int sortOrder;
    protected int userCollection;
    protected int profileId;
    
    protected int userId;
    protected String userName;

    protected String groupName;

    protected String groupKeyCode;
    protected int groupProfileId;
    
    protected String collectionId;
    protected String standardName;
    protected String abbreviatedName;
    protected String collectionName;
    protected String shortDescription;
    protected String copyrightStatement;
    protected String languageCode;
    protected String countryCode;
    protected boolean virtualCollection;
    protected boolean medeEnabled;
    protected boolean publicCollection;      
    protected String sessionCodeKey;
    protected String sessionGroupName;
    /**
     * Null until setExtendedCollectionProperties is called, and returned as stored by its getter.
     */
    protected ExtendedCollectionProperties extendedCollectionProperties;

    /**
     * Source list for the three derived lists below.
     */
    protected List<MediaField> mediaFields;
    /**
     * Cache filled by getW4MediaFields or by its setter.
     */
    protected List<MediaField> w4MediaFields;
    /**
     * Cache filled by getPreviewMediaFields or by its setter.
     */
    protected List<MediaField> previewMediaFields;
    /**
     * Cache filled by getSummaryDescriptionMediaFields or by its setter.
     */
    protected List<MediaField> summaryDescriptionMediaFields;
}
