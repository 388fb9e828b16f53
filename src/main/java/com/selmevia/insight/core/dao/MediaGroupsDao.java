package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.search.SearchCriteria;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface MediaGroupsDao {

  /**
   * Retrieves a list of at most sampleSize cached MediaGroups.
   *
   * @param sampleSize the largest number of groups to return
   */
  List<MediaGroup> getMediaGroups(int sampleSize);
  
  List<MediaGroup> getAllMediaGroups();

  List<MediaGroup> getMediaGroups(User user);

  /**
   * Selection by search criteria, as opposed to by user or id.
   */
  List<MediaGroup> getMediaGroups(SearchCriteria searchCriteria);

  MediaGroup getMediaGroup(int mediaGroupId);

  void deleteMediaGroup(MediaGroup mediaGroup);

  void saveMediaGroup(MediaGroup mediaGroup) throws DataAccessException;

  /**
   * A count, not a list.
   */
  int getTotalMediaGroup();
}
