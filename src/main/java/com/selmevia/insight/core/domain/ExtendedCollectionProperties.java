/*
 * Plain holder of extra display settings for one collection: its collection id, default group id,
 * introduction text, home and header graphic URLs, theme and a default flag. It has no logic
 * beyond accessors and a toString that names the collection id. MediaCollection keeps one of these
 * per collection.
 */
package com.selmevia.insight.core.domain;

public class ExtendedCollectionProperties {
    
    protected String collectionId;
    protected int defaultGroupId;    
    protected String introductionText;
    protected String homeGraphicUrl;
    protected String headerGraphicUrl;
    
    protected String theme;
    protected boolean Default;
    
    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getIntroductionText() {
        return introductionText;
    }

    public void setIntroductionText(String introductionText) {
        this.introductionText = introductionText;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    @Override
    public String toString()
    {
        // The label text and the trailing newline are output exactly as written, and the format
        // matches MediaCollection's toString.
        return "ExtendedCollectionsProperties[" + collectionId + "]\n";
    }

    /**
     * The boolean getter uses the get prefix, unlike Credentials.isDefault, so the property is
     * exposed as getDefault.
     */
    public boolean getDefault() {
        return Default;
    }

    public void setDefault(boolean Default) {
        this.Default = Default;
    }

    public int getDefaultGroupId() {
        return defaultGroupId;
    }

    public void setDefaultGroupId(int defaultGroupId) {
        this.defaultGroupId = defaultGroupId;
    }

    public String getHomeGraphicUrl() {
        return homeGraphicUrl;
    }

    public void setHomeGraphicUrl(String homeGraphicUrl) {
        this.homeGraphicUrl = homeGraphicUrl;
    }

    public String getHeaderGraphicUrl() {
        return headerGraphicUrl;
    }

    public void setHeaderGraphicUrl(String headerGraphicUrl) {
        this.headerGraphicUrl = headerGraphicUrl;
    }
}
