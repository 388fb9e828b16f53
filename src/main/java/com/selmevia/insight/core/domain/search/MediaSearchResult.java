/*
 * Extends SearchResult with the criteria that produced the results, the collections they were
 * limited to and the names of attributes to display. All three are plain fields set through
 * setters. Nothing here derives any of them from the others or from the result list.
 */
package com.selmevia.insight.core.domain.search;

import com.selmevia.insight.core.domain.MediaCollection;

import java.util.List;

public class MediaSearchResult extends SearchResult {

	protected MediaSearchCriteria searchCriteria;
	protected List<MediaCollection> collectionLimit;
	protected List<String> displayAttributeNames;
	
	public MediaSearchResult(List<Result> results) {
		super(results);
	}
	
	public MediaSearchResult() {
		super();
	}
	
	public List<MediaCollection> getCollectionLimit() {
		return collectionLimit;
	}
	
	/**
	 * Keeps the given list reference as is; this list is separate from the criteria's own
	 * collection limit.
	 */
	public void setCollectionLimit(List<MediaCollection> collectionLimit) {
		this.collectionLimit = collectionLimit;
	}
	
	public MediaSearchCriteria getSearchCriteria() {
		return searchCriteria;
	}
	
	public void setSearchCriteria(MediaSearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
	
	public List<String> getDisplayAttributeNames() {
		return displayAttributeNames;
	}
	
	public void setDisplayAttributeNames(List<String> displayAttributeNames) {
		this.displayAttributeNames = displayAttributeNames;
	}
	

}
