/*
 * Declares how collection media and externally stored media are looked up by id, and how the
 * external media's data is saved.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.ExternalMedia;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaCollection;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface MediaDao {

  LunaMedia getLunaMedia(String id) throws DataAccessException;

  /**
   * The id is the media's row id as text, the same form that ExternalMedia.getIdentity returns.
   */
  ExternalMedia getExternalMedia(String id) throws DataAccessException;

  void saveExternalObjectData(ExternalMedia externalMedia) throws DataAccessException;

  /**
   * The collections that media ids are looked up in.
   */
  void setAllMediaCollections(List<MediaCollection> allMediaCollections);
}
