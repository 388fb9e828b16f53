/*
 * Holds an ordered list of Result objects, plus an int array of result ids that is set on its own
 * and never checked against the list. getByIdentity finds a result in the list by its identity.
 */
package com.selmevia.insight.core.domain.search;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class SearchResult {

	protected List <Result> results = new ArrayList<Result>();
	protected int[] resultIds;

	public SearchResult(List <Result> results) {
		// The guard is needed because ArrayList.addAll throws on a null collection.
		if(results != null)
			addAll(results);
	}
	
	public SearchResult() {
		this(null);
	}
	
	public void add(Result result) {
		this.results.add(result);
	}
	
	public void addAll(List <Result> results) {
		this.results.addAll(results);
	}
	
	public int getSize() {
		if(results != null) {
			return results.size();
		}
		return 0;
	}
	
	public List<Result> getResults() {
		return results;
	}
	
	public int[] getResultIds() {
		return resultIds;
	}
	
	public void setResultIds(int[] resultIds) {
		this.resultIds = resultIds;
	}

	public boolean isEmpty() {
		return CollectionUtils.isEmpty(results);
	}
	
	/**
	 * Scans the list in order and returns the first non-null result whose identity equals id. It
	 * returns null when id is null, the list is empty or nothing matches.
	 */
	public Result getByIdentity(Object id) {
		Result toReturn = null;
		if(id != null && !isEmpty()) {
			for(Result r : getResults()) {
				if(r != null && r.getIdentity().equals(id)) {
					toReturn = r;
					break;
				}
			}
		}
		
		return toReturn;
	}
	
}
