/*
 * Holds a user's account details, preferences, collections, folders and access credentials. When
 * an IP range is attached, the user's credentials are combined with the range's into
 * mergedCredentials, which getCredentials then returns in place of the user's own. setCredentials
 * and setIpRange each redo the merge once both values are present, so they can be called in either
 * order. The folder tree and the default collection id list are created empty on first read.
 */
package com.selmevia.insight.core.domain;

import com.selmevia.insight.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A class that holds information about a user.
 */
public class User implements Authenticable {

	/**
	 * Logger for this instance, used when cloning credentials fails.
	 */
	protected LogUtils			log					= new LogUtils(this);
	protected int				id;
	protected int				credentialsId;
	protected boolean			enabled;

	protected String			username;
	protected String			password;
	protected String			firstName;
	protected String			lastName;
	protected String			email;
	protected int				defaultPageSize;
	protected int				defaultThumbnailSize;
	protected int				defaultGroupId;
	protected int				defaultPresentationId;
	protected ArrayList<MediaCollection>	mediaCollections;
	protected ArrayList<MediaCollection>	defaultMediaCollections;
	protected ArrayList			defaultCollectionIds;
	protected Credentials		credentials;
	protected Credentials		mergedCredentials;
	protected IpRange			ipRange;
	protected boolean			minimalClientSide;
	protected FolderTree		folderTree;

	/**
	 * Clones the user's credentials, then widens the copy with the IP range's: export is allowed
	 * if either side allows it, and for each collection the range authorizes the larger resolution
	 * limit wins, or the range's limit when the user's is -1; e.g. user 2 and range 4 gives 4,
	 * user -1 and range 3 gives 3, user 5 and range 3 keeps 5.
	 */
	public void setMergedCredentials() {
		Credentials userCredentials = this.credentials;
		Credentials ipRangeCredentials = this.getIpRange().getCredentials();
		try {
			// Working on a clone keeps the user's own credentials unchanged by the widening below.
			this.mergedCredentials = (Credentials) BeanUtils.cloneBean(userCredentials);
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
		}
		this.mergedCredentials.setExportAllowed(userCredentials.isExportAllowed() || ipRangeCredentials.isExportAllowed());
		for (int i = 0; i < ipRangeCredentials.getAuthorizedCollectionIds().size(); i++) {
			String foreignId = (String)ipRangeCredentials.getAuthorizedCollectionIds().get(i);
			int foreignMax = ipRangeCredentials.retrieveMaxResolution(foreignId);
			int myMaxForForeignId = userCredentials.retrieveMaxResolution(foreignId);
			if (((myMaxForForeignId == -1) || ((myMaxForForeignId > -1) && (myMaxForForeignId < foreignMax)))) {
				this.mergedCredentials.updateMaxResolution(foreignId, foreignMax);
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the credentialsId
	 */
	public int getCredentialsId() {
		return credentialsId;
	}

	/**
	 * @param credentialsId the credentialsId to set
	 */
	public void setCredentialsId(int credentialsId) {
		this.credentialsId = credentialsId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getDefaultGroupId() {
		return defaultGroupId;
	}

	public void setDefaultGroupId(int defaultGroupId) {
		this.defaultGroupId = defaultGroupId;
	}

	public int getDefaultPageSize() {
		return defaultPageSize;
	}

	public void setDefaultPageSize(int defaultPageSize) {
		this.defaultPageSize = defaultPageSize;
	}

	public int getDefaultPresentationId() {
		return this.defaultPresentationId;
	}

	public void setDefaultPresentationId(int defaultPresentationId) {
		this.defaultPresentationId = defaultPresentationId;
	}

	public int getDefaultThumbnailSize() {
		return defaultThumbnailSize;
	}

	public void setDefaultThumbnailSize(int defaultThumbnailSize) {
		this.defaultThumbnailSize = defaultThumbnailSize;
	}

	public Credentials getCredentials() {
		// Merged credentials are used only when an IP range is set and a merge has produced them;
		// otherwise the user's own are returned.
		if ((this.ipRange != null) && (this.mergedCredentials != null)) {
			return this.mergedCredentials;
		} else {
			return this.credentials;
		}
	}

	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
		// Recomputes the merge so new user credentials take effect against the attached range.
		if (this.ipRange != null) {
			this.setMergedCredentials();
		}
	}

	public ArrayList<MediaCollection> getMediaCollections() {
		return mediaCollections;
	}

	public ArrayList getDefaultCollectionIds() {
		// Created empty on first read, so callers never get null.
		if (this.defaultCollectionIds == null) {
			defaultCollectionIds = new ArrayList(0);
		}
		return this.defaultCollectionIds;
	}

	public void setDefaultCollectionIds(ArrayList defaultCollectionIds) {
		this.defaultCollectionIds = defaultCollectionIds;
	}

	public void setMediaCollections(ArrayList<MediaCollection> mediaCollections) {
		this.mediaCollections = mediaCollections;
	}

	/**
	 * @return the defaultCollections
	 */
	public ArrayList<MediaCollection> getDefaultMediaCollections() {
		return defaultMediaCollections;
	}

	/**
	 * @param defaultCollections
	 *            the defaultCollections to set
	 */
	public void setDefaultMediaCollections(ArrayList<MediaCollection> defaultCollections) {
		this.defaultMediaCollections = defaultCollections;
	}

	public String toString()
	{
		return "User[" + id + "]: " + StringUtils.defaultIfEmpty(username, "");
	}

	public IpRange getIpRange() {
		return ipRange;
	}

	public void setIpRange(IpRange ipRange) {
		this.ipRange = ipRange;
		// Merges only when credentials are already set; otherwise setCredentials does the merge
		// later.
		if ((ipRange != null) && (credentials != null)) {
			this.setMergedCredentials();
		}
	}

	/**
	 * @return the mergedCredentials
	 */
	public Credentials getMergedCredentials() {
		return mergedCredentials;
	}

	/**
	 * @param mergedCredentials
	 *            the mergedCredentials to set
	 */
	public void setMergedCredentials(Credentials mergedCredentials) {
		// Stores the given credentials directly without merging; a later setCredentials, or
		// setIpRange with credentials present, replaces them.
		this.mergedCredentials = mergedCredentials;
	}

	public List<Folder> getFolders() {
		// Delegates to the folder tree, creating it first if needed.
		return getFolderTree().getFolders();
    }

    public void setFolders(List<Folder> folders) {
        getFolderTree().setFolders(folders);
    }

	public FolderTree getFolderTree() {
		// Created lazily so folder reads and writes never meet null.
		if (folderTree == null) folderTree = new FolderTree();
		return folderTree;
	}

	public void setFolderTree(FolderTree folderTree) {
		this.folderTree = folderTree;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

    public boolean isMinimalClientSide() {
        return minimalClientSide;
    }
    
    public void setMinimalClientSide(boolean minimalClientSide) {
        this.minimalClientSide = minimalClientSide;
    }
}
