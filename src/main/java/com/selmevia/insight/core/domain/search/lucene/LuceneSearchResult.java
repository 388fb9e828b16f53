package com.selmevia.insight.core.domain.search.lucene;

import com.selmevia.insight.core.domain.search.SearchResult;

/**
 * Raw result of a Lucene fetch: the processed page of results, every collected document id, and
 * the maximum number of ids the fetch could collect.
 */
public class LuceneSearchResult extends SearchResult {

  // --->[Instance Members]-----------------------------------------------------
  
  
  protected int maximumSearchResults;
  
  
  // --->[Accessors / Mutators]-------------------------------------------------

  
  public int getMaximumSearchResults ( ) {
    return maximumSearchResults;
  }

  
  public void setMaximumSearchResults ( int maximumSearchResults ) {
    this.maximumSearchResults = maximumSearchResults;
  }

}
