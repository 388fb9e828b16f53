/*
 * Data-access contract for the media search index: it builds the index for collections in a
 * directory, sets the storable fields, adds media singly or as a list, and removes one item or a
 * whole collection.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface SearchIndexDao {

  void generateMediaSearchIndex(List<MediaCollection> collections, String indexDirectory)
      throws DataAccessException;

  void setAllStorableMediaFields(List<MediaField> mediaFields) throws DataAccessException;

  void addToSearch(Media media) throws DataAccessException;

  void addToSearch(List<Media> media) throws DataAccessException;

  void removeFromSearch(Media media) throws DataAccessException;

  void removeFromSearch(MediaCollection collection) throws DataAccessException;

}
