/*
 * Holds one set of access credentials: an id, a name, a description, an export flag, a default
 * flag, and two lists that together record a maximum resolution per authorized collection id.
 * Reads and writes of those per-collection values go through the ParsingUtils linked-array
 * helpers, which receive both lists and use the collection id as the key. The list getters create
 * empty lists on demand, so callers of those getters never see null.
 */
package com.selmevia.insight.core.domain;

import com.selmevia.insight.core.utils.ParsingUtils;

import java.util.ArrayList;

/**
 * Abstraction of a set of credentials with which to access
 * image collections.
 */
public class Credentials {
	
	private int id;

	private boolean exportAllowed;
	private String name;
	private String description;
	
	/**
	 * Passed together with maxResolutions to the ParsingUtils linked-array helpers, which use
	 * entries of this list as keys for the values in the other list.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList authorizedCollectionIds;

	@SuppressWarnings("unchecked")
	private ArrayList maxResolutions;
	
	private boolean Default;


	/**
	 * Uses the fields directly rather than the getters, so lists that were never created or set
	 * reach the helper as null.
	 */
	public void updateMaxResolution(String collectionId, int maxResolution) {
		
		ParsingUtils.setValueOnLinkedArrays(authorizedCollectionIds, maxResolutions, collectionId, maxResolution);
		
	}
	
	/**
	 * Returns -1 when the helper finds no value for the collection id. Otherwise the value is cast
	 * to Integer and unboxed, so maxResolutions is expected to hold Integer entries.
	 */
	public int retrieveMaxResolution(String collectionId) {
		
		Object returnValue = ParsingUtils.getValueFromLinkedArrays(authorizedCollectionIds, maxResolutions, collectionId);
		
		if (returnValue == null) {
			
			return(-1);
			
		}
		
		else {
			
			return((Integer)returnValue);
			
		}
		
	}
	
	// -----------------------------------------------------------------------
	// c:  getter & setter methods
	// -----------------------------------------------------------------------
	
	public int getId() {
		
		return id;
		
	}
	
	public void setId(int id) {
		
		this.id = id;
		
	}
	
	public boolean isExportAllowed() {
		
		return exportAllowed;
		
	}
	
	public void setExportAllowed(boolean exportAllowed) {
		
		this.exportAllowed = exportAllowed;
		
	}
	
	public ArrayList getMaxResolutions() {
		
		// The new empty list is stored in the field, so items added through the returned list are
		// kept and later seen by the resolution lookups.
		if (maxResolutions == null) {
			
			maxResolutions = new ArrayList(0);
			
		}
		
		return maxResolutions;
		
	}
	
	public void setMaxResolutions(ArrayList maxResolutions) {
		
		this.maxResolutions = maxResolutions;
		
	}
	
	public ArrayList getAuthorizedCollectionIds() {
		
		// Created and stored on first access, in the same way as maxResolutions.
		if (authorizedCollectionIds == null) {
			
			authorizedCollectionIds = new ArrayList(0);
			
		}
		
		return authorizedCollectionIds;
		
	}
	
	public void setAuthorizedCollectionIds(ArrayList authorizedCollectionIds) {
		
		this.authorizedCollectionIds = authorizedCollectionIds;
		
	}

	// -----------------------------------------------------------------------
	// c:  additional methods
	// -----------------------------------------------------------------------
	
	@Override
	public String toString() {
		
		// Shows only the numeric id, so credentials that share an id print the same.
		return "Credentials["+id+"]";
		
	}

	public String getDescription() {
		
		return description;
		
	}

	public void setDescription(String description) {
		
		this.description = description;
		
	}

	public String getName() {
		
		return name;
		
	}

	public void setName(String name) {
		
		this.name = name;
		
	}

	public boolean isDefault() {
		
		return Default;
		
	}

	public void setDefault(boolean Default) {
		
		this.Default = Default;
		
	}
	
}
