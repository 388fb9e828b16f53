/*
 * Plain bean for one user's folder, which is read and written through FoldersDao.
 */
package com.selmevia.insight.core.domain;

/**
 * A user's folder for media groups and presentations. Folders nest through parentFolderId; 0
 * means a top-level folder.
 */
public class Folder {

    /**
     * Other folders refer to this id through parentFolderId, and media groups and presentations
     * refer to it through Displayable.folderId.
     */
    protected int id;
    /**
     * The owner's id; JdbcFoldersDao.getFolders selects folders by this column, so a wrong value
     * hides the folder from its user.
     */
    protected int userId;
    protected int parentFolderId;
    protected String folderName;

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

    public int getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
