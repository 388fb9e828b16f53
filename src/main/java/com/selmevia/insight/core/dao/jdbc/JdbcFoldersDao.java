package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.FoldersDao;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.User;

import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * Data access for the folders of a user; nothing is cached, every call goes to the database.
 */
public class JdbcFoldersDao extends JdbcBaseDao implements FoldersDao
{
	public List<Folder> getFolders(User user) throws DataAccessException {
		try
		{
			return (List<Folder>) constructObjects(Folder.class, "userId", user.getId());
		} catch (SQLException sqle)
		{
			log.errorAndThrow(new DataRetrievalFailureException(
				"Unexpected error, unable to retrieve Folders for User id=" + user.getId(), sqle));
		}
		return null;
	}

	public void saveFolder(Folder folder) throws DataAccessException {
		try
		{
			// a new folder (id 0) is inserted and gets its id from the database
			saveObject(folder);
		} catch (SQLException sqle)
		{
			log.errorAndThrow(new DataRetrievalFailureException(
				"Error saving folder: folderName=" + folder.getFolderName(), sqle));
		}
	}

	public void deleteFolder(Folder folder) throws DataAccessException {
		try
		{
			deleteObject(folder);
		} catch (SQLException sqle)
		{
			log.errorAndThrow(new DataRetrievalFailureException(
				"Unexpected error, unable to delete Folder, id=" + folder.getId(), sqle));
		}
	}
}
