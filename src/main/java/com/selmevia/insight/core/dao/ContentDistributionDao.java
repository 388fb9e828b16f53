/*
 * Data-access contract for moving public content: it fetches content from an array of URLs,
 * publishes collections with or without a home-page media list, and reports the path to the
 * published content.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.SharedLunaMedia;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface ContentDistributionDao {

  void fetchExternalPublicContent(String[] urls) throws DataAccessException;

  void publishPublicContent(List<MediaCollection> publishedCollections,
                            List<SharedLunaMedia> homePageMediaList) throws DataAccessException;
  
  void publishPublicContent(List<MediaCollection> collections) throws DataAccessException;

  String getPathToPublicContent() throws DataAccessException;
}
