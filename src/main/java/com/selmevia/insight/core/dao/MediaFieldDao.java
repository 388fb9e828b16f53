/*
 * Data-access contract for the fields of media collections: it reads a media item's field values,
 * looks up all, W4, summary or cross-collection fields for one collection or a list of them, finds
 * unique values for a term, and saves or deletes a collection's fields.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface MediaFieldDao {

  /**
   * Unlike the other methods here, this one declares no DataAccessException.
   */
  List<MediaFieldValue> getMediaFieldValues(Media media);

  List<MediaField> getAllMediaFields(MediaCollection collection) throws DataAccessException;

  List<MediaField> getAllMediaFields(List<MediaCollection> collections) throws DataAccessException;

  List<MediaField> getCrossCollectionMediaFields(List<MediaCollection> collections) throws DataAccessException;

  Map<String, String> getUniqueValues(String term, MediaCollection collection, MediaField mediaField, int maxValue)
      throws DataAccessException;

  List<MediaField> getW4MediaFields(MediaCollection collection) throws DataAccessException;

  List<MediaField> getW4MediaFields(List<MediaCollection> collections) throws DataAccessException;

  List<MediaField> getSummaryMediaFields(MediaCollection collection) throws DataAccessException;

  List<MediaField> getSummaryMediaFields(List<MediaCollection> collections) throws DataAccessException;

  /**
   * Fields are saved against the collection passed with them, the same argument that
   * deleteMediaFields takes to remove them.
   */
  void saveMediaFields(List<MediaField> mediaFields, MediaCollection collection) throws DataAccessException;

  void deleteMediaFields(MediaCollection collection) throws DataAccessException;
}
