/*
 * Declares listing, saving and deleting of a user's folders; JdbcFoldersDao implements it by going
 * to the database on every call.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.User;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface FoldersDao {

  /**
   * Retrieves all folders of the User.
   */
  List<Folder> getFolders(User user) throws DataAccessException;

  void saveFolder(Folder folder) throws DataAccessException;

  void deleteFolder(Folder folder) throws DataAccessException;
}
