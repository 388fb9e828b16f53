package com.selmevia.insight.core.domain;

/**
 * What media groups and presentations share: an owner, a folder, a name and description shown to
 * users, an optional password and whether others may see it. username is not stored; it is
 * filled in for display.
 */
public abstract class Displayable {

    protected int id;
    protected int userId;
    protected int folderId;
    protected String displayName;
    protected String description;
    protected String password;
    protected boolean publiclyViewable;
    protected String username;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPubliclyViewable() {
        return publiclyViewable;
    }

    public void setPubliclyViewable(boolean publiclyViewable) {
        this.publiclyViewable = publiclyViewable;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
