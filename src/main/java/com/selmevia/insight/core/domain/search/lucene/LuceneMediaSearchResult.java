/*
 * Holds the results of a media search and fills each LuceneMediaResult with field values matched
 * against the collections in the search criteria's collection limit. Field values are applied at
 * two points: when setSearchCriteria is called, to every result already held, and whenever add or
 * addAll takes a new result. add reads searchCriteria, so the criteria must be set before results
 * are added. The constructor that takes a LuceneSearchResult copies over its maximum, ids and
 * results list.
 */
package com.selmevia.insight.core.domain.search.lucene;

import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.Result;

import java.util.List;

public class LuceneMediaSearchResult extends MediaSearchResult {

  // --->[Instance Members]-----------------------------------------------------
  
  
  protected int maximumSearchResults;
  
  
  // --->[Constructors]---------------------------------------------------------
  
  
  /**
   * @param results
   */
  public LuceneMediaSearchResult ( List<Result> results ) {
    super( results );
  }
  
  
  public LuceneMediaSearchResult ( ) {
    super();
  }

  /**
   * @param lsr
   */
  public LuceneMediaSearchResult ( LuceneSearchResult lsr ) {
    // A null source leaves the defaults from the implicit no-argument super constructor.
    if ( lsr != null ) {
      setMaximumSearchResults( lsr.getMaximumSearchResults() );
      setResultIds( lsr.getResultIds() );
      this.results = lsr.getResults();
    }
  }
  
  
  // --->[Accessors / Mutators]-------------------------------------------------

  
  /**
   * @param results
   */
  @Override
  public void addAll ( List<Result> results ) {
    // A null list goes to the superclass unchanged; otherwise each element goes through add so
    // media results receive field values.
    if ( results == null ) {
      super.addAll( results );
    } else {
      for ( Result result : results ) {
        add( result );
      }
    }
  }
  
  
  /**
   * @param result
   */
  @Override
  public void add ( Result result ) {
    // Results that are not media results are stored as given, without field values.
    if ( result != null && result instanceof LuceneMediaResult ) {
      ((LuceneMediaResult)result).setFieldValues( this.searchCriteria.getCollectionLimit() );
    }
    super.add( result );
  }
  
  
  /**
   * Gets the maximumSearchResults attribute.
   */
  public int getMaximumSearchResults ( ) {
    return maximumSearchResults;
  }

  
  /**
   * Sets the maximumSearchResults attribute.
   */
  public void setMaximumSearchResults ( int maximumSearchResults ) {
    this.maximumSearchResults = maximumSearchResults;
  }
  
  
  /**
   * @param searchCriteria
   */
  @Override
  public void setSearchCriteria ( MediaSearchCriteria searchCriteria ) {
    super.setSearchCriteria( searchCriteria );
    // set media fields for result
    setMediaFields();
  }

  
  /**
   * Sets the display attribute names and field values of each media result.
   */
  public void setMediaFields ( ) {
    // Every result already held gets this search result's display attribute names and field values
    // for the current collection limit.
    for ( Result result : results ) {
      if ( result != null && result instanceof LuceneMediaResult ) {
        LuceneMediaResult lr = (LuceneMediaResult) result;
        lr.setDisplayAttributeNames( getDisplayAttributeNames() );
        lr.setFieldValues( this.searchCriteria.getCollectionLimit() );
      }
    }
  }
 
  
}
