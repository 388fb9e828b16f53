/*
 * Holds application-wide settings: two feature flags, a list of content distribution URLs, a map
 * from institution id to GUID for public content recipients, and a maintenance GUID. Recipients
 * are added through addPublicContentRecipient and checked through isKnowPublicContentRecipient,
 * and both work on the same map that getPublicContentRecipients and getMapInstitutionIdToGuid
 * return. The setters replace the list or map outright rather than merging into it.
 */
package com.selmevia.insight.core.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ApplicationConfiguration {

    protected boolean adsEnabled = false;
    protected boolean registrationEnabled = false;
    protected List<String> contentDistributionUrls = null;    
    protected Map<String, String> mapInstitutionIdToGuid = null;
    protected String maintenanceGuid;

    /**
     * Starts with an empty list and map so the add methods and the recipient check work without
     * any setter call. If these are replaced through the setters, the new values must be non-null,
     * because those methods dereference them.
     */
    public ApplicationConfiguration() {
        contentDistributionUrls = new ArrayList<String>();
        mapInstitutionIdToGuid = new HashMap<String, String>();
    }
    
    public boolean isRegistrationEnabled() {
        return registrationEnabled;
    }

    public void setRegistrationEnabled(boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }    
    
    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }    
    
    public List<String> getContentDistributionUrls() {
        return contentDistributionUrls;
    }

    public void setContentDistributionUrls(List<String> contentDistributionUrls) {
        this.contentDistributionUrls = contentDistributionUrls;
    }
    
    public void addContentDistributionUrl(String url) {
        if(url != null) {
            this.contentDistributionUrls.add(url);
        }
    }

    /**
     * A null or empty institution id or guid is ignored. A repeated institution id overwrites its
     * earlier guid, so each institution maps to at most one recipient guid.
     */
    public void addPublicContentRecipient(String institutionId, String guid) {
        if (StringUtils.isNotEmpty(institutionId) && StringUtils.isNotEmpty(guid)) {
            this.mapInstitutionIdToGuid.put(institutionId, guid);
        }
    }

    /**
     * Raw-typed view of the same live map that getMapInstitutionIdToGuid returns, so changes made
     * through it reach the stored recipients.
     */
    public Map getPublicContentRecipients() {
        return this.mapInstitutionIdToGuid;
    }

    /**
     * True only when both arguments are non-empty and the map holds exactly that guid for that id.
     * With the map {"A" -> "g1"}, ("A", "g1") gives true, while ("A", "g2") and ("B", "g1") give
     * false.
     */
    public boolean isKnowPublicContentRecipient(String institutionId, String guid) {
        boolean knowRecipient = false;
        if (StringUtils.isNotEmpty(institutionId) && StringUtils.isNotEmpty(guid) && this.mapInstitutionIdToGuid.containsKey(institutionId) && StringUtils.equals(this.mapInstitutionIdToGuid.get(institutionId), guid)) {
            knowRecipient = true;
        }
        return knowRecipient;
    }

    public Map<String, String> getMapInstitutionIdToGuid() {
        return mapInstitutionIdToGuid;
    }

    public void setMapInstitutionIdToGuid(Map<String, String> mapInstitutionIdToGuid) {
        this.mapInstitutionIdToGuid = mapInstitutionIdToGuid;
    }
    
    public void setMaintenanceGuid(String maintenanceGuid) {
        this.maintenanceGuid = maintenanceGuid;        
    }

    public String getMaintenanceGuid() {
        return(this.maintenanceGuid);        
    }
}
