/*
 * Data-access contract for facets built from a media search result: it generates them, lists the
 * values for given fields, filters a result to an int array, and takes a full list of W4 media
 * fields.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.search.facet.FacetComparator;
import com.selmevia.insight.core.search.facet.Facets;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface FacetsDao {

  Facets generateFacets(MediaSearchResult searchResult) throws DataAccessException;

  /**
   * The three overloads differ only in whether a sort key and a sort order are supplied.
   */
  Facets generateFacets(MediaSearchResult searchResult, FacetComparator.Sort sort) throws DataAccessException;

  Facets generateFacets(MediaSearchResult searchResult, FacetComparator.Sort sort, FacetComparator.SortOrder order) throws DataAccessException;

  List<String> getFacetValues(List<MediaField> facetFields) throws DataAccessException;

  int[] filterByFacets(MediaSearchResult searchResult) throws DataAccessException;

  void setAllW4MediaFields(List<MediaField> facetFields) throws DataAccessException;
}
