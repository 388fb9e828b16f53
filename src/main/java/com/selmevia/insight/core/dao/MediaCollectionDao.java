/*
 * Declares how media collections are read, listed, saved and deleted, and where their default
 * display properties come from; failures surface as Spring's unchecked DataAccessException.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.MediaCollection;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface MediaCollectionDao {

  ExtendedCollectionProperties getDefaultExtendedCollectionProperties() throws DataAccessException;

  MediaCollection getMediaCollection(String id) throws DataAccessException;

  /**
   * The lists these calls return can be handed to MediaDao.setAllMediaCollections, which looks
   * media ids up in the collections it is given.
   */
  List<MediaCollection> getAllMediaCollections() throws DataAccessException;

  List<MediaCollection> getPublicMediaCollections() throws DataAccessException;

  List<MediaCollection> getLocalMediaCollections() throws DataAccessException;

  void saveMediaCollection(MediaCollection mediaCollection) throws DataAccessException;

  void deleteMediaCollection(MediaCollection mediaCollection) throws DataAccessException;
}
