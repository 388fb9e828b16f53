package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;

import org.springframework.dao.DataAccessException;

public interface MediaSearchDao {

  /**
   * Returns at most maximumNumberOfDocuments media, starting at offset.
   */
  MediaSearchResult findMedia(MediaSearchCriteria criteria, int offset, int maximumNumberOfDocuments) throws DataAccessException;

  /**
   * Fetches the given documents instead of running a query.
   */
  MediaSearchResult findMedia(int[] docIds, int offset, int maximumNumberOfDocuments) throws DataAccessException;
}
