package com.selmevia.insight.core.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a user's folders; the nesting is in each folder's parentFolderId.
 */
public class FolderTree {

    protected List<Folder> folders = new ArrayList<Folder>();

    /**
     * Never null: empty until folders are set.
     */
    public List<Folder> getFolders() {
        return folders;
    }

    public void setFolders(List<Folder> folders) {
        this.folders = (folders == null) ? new ArrayList<Folder>() : folders;
    }
}
