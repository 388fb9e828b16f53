/*
 * Keeps an LRU cache of media groups keyed by id and serves sample and full lists from it.
 * initialize fills the cache once from up to the cache's maximum size of rows. saveMediaGroup and
 * deleteMediaGroup write the database first and then update the cache to match. Single-id lookups
 * fall back to the database on a miss, while search and per-user queries always go to the
 * database. startMaintenance empties the cache and clears the flag, so the following
 * endMaintenance reloads it.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.MediaGroupsDao;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.cache.LRUCache;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.domain.search.SearchCriteria;
import com.techempower.ReflectiveComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

public class JdbcMediaGroupsDao extends JdbcBaseDao implements MediaGroupsDao,
		Maintainable
{
	// ******************************************************************************************
	// * MediaGroupsDao Variables
	// ******************************************************************************************

	protected LRUCache mediaGroupsCache = new LRUCache();

	// ******************************************************************************************
	// * Maintainable Variables
	// ******************************************************************************************

	protected boolean initialized = false;


	// ******************************************************************************************
	// * JdbcBaseDao Methods
	// ******************************************************************************************

	protected synchronized void initialize() throws DataRetrievalFailureException {
		// The check runs under the method's lock, so concurrent callers load the cache once. The
		// flag is set only after a load succeeds, so a failed load leaves it false and a later
		// call tries again.
		if (!initialized) {
			log.info("initialize() called!");
			try
			{
				// Find all the MediaGroup rows and add them to the cache.
				constructMediaGroupsCache();

				// Set the flag to prevent further attempts to initialize.
				initialized = true;
			} catch (SQLException sqle)
			{
				log.errorAndThrow(new DataRetrievalFailureException(
					"Unexpected error, unable to load Media Groups Cache! ", sqle));
			}
		}
	}

	// ******************************************************************************************
	// * MediaGroupsDao Methods
	// ******************************************************************************************

	public void deleteMediaGroup(MediaGroup mg) {
		try
		{
			deleteObject(mg);

			// The cache entry is removed only after the row delete succeeds, so a failed delete
			// leaves the group cached.
			mediaGroupsCache.remove(mg.getId());
		} catch (SQLException sqle)
		{
			log.errorAndThrow(new DataRetrievalFailureException("Unexpected error, unable to delete Media Group, id="
				+ mg.getId(), sqle));
		}

	}

	public MediaGroup getMediaGroup(int groupId) {
		try
		{
			// On a miss the group read from the database is returned but not put into the cache,
			// so every later lookup of that id reads the database again.
			MediaGroup mg = (MediaGroup) mediaGroupsCache.get(groupId);
			if (mg == null)
			{
				// not cached, read it from the database
				mg = (MediaGroup) constructObject(MediaGroup.class, groupId);
				
			}
				
			return mg;
		} catch (SQLException sqle)
		{
			log.errorAndThrow(new DataRetrievalFailureException(
				"Unexpected error, unable to retrieve Media Groups for id=" + groupId, sqle));
		}
		return null;
	}

	public List<MediaGroup> getMediaGroups(int sampleSize) {
		// Reads only the cache, which is filled just by initialize and saveMediaGroup; before
		// initialize or after startMaintenance this can return fewer groups than exist.
		return (List) mediaGroupsCache.getSome(sampleSize);
	}

	public List<MediaGroup> getAllMediaGroups() {
		return (List) mediaGroupsCache.getAll();
	}

	public List<MediaGroup> getMediaGroups(SearchCriteria groupSearchCriteria) {
		
		// Only public groups are returned, and every filter below is ANDed onto this clause.
		StringBuilder query = new StringBuilder("SELECT * FROM MediaGroups WHERE (publiclyViewable = 1) ");
		// support SC user list
		String userIdAppendPrefix = "";
		if (groupSearchCriteria.getUsers() != null && groupSearchCriteria.getUsers().size() > 0) {
			query.append(" AND (userId IN ( ");
			// The prefix is empty before the first id and ", " after it, so users 3 and 7 give
			// "AND (userId IN ( 3, 7 ) )".
			for (User u : groupSearchCriteria.getUsers()) {
				query.append(userIdAppendPrefix + u.getId());
				userIdAppendPrefix = ", ";
			}
			query.append(" ) ) ");
		}
		// support for searchText
		if (!groupSearchCriteria.getSearchText().trim().equals("")) {
			// Blank or whitespace-only text adds no filter; otherwise the trimmed, escaped text is
			// matched as a substring of either displayName or description.
			query.append(" AND ( ");
			query.append(" ( displayName LIKE '%" + escapeForSql(groupSearchCriteria.getSearchText().trim()) + "%' ");
			query.append("  ) OR ( ");
			query.append(" description LIKE '%" + escapeForSql(groupSearchCriteria.getSearchText().trim()) + "%' ");
			query.append(" ) ) ");
		}
		// support for locked groups (i.e. if groups that have passwords should be returned)
		if (!groupSearchCriteria.isIncludeLocked()) {
			// A group counts as locked when its password is neither NULL nor empty.
			query.append(" AND (password IS NULL OR password = '') ");
		}
		query.append(" ORDER BY displayName ");
		try
		{
			// BeanListHandler maps each result row to a MediaGroup bean; these results are not
			// cached.
			return (List<MediaGroup>) this.constructObject(query, new BeanListHandler(MediaGroup.class));
		}
		catch (SQLException sqle)
		{
			log.errorAndThrow( new DataRetrievalFailureException(
					"Unexpected error, unable to retrieve Media Groups for this groupSearchCriteria", sqle));
		}

		return null;
	}
	
	public List<MediaGroup> getMediaGroups(User user) {

		try
		{
			@SuppressWarnings("unchecked")
			List <MediaGroup> myGroups  = (List<MediaGroup>) constructObjects( MediaGroup.class,
				"userId", user.getId());

			// Sorts the fetched list in place by the value each group returns from getDisplayName.
			Collections.sort(myGroups, new ReflectiveComparator("getDisplayName", 2));
			return myGroups;
		}
		catch (SQLException sqle)
		{
			log.errorAndThrow( new DataRetrievalFailureException(
					"Unexpected error, unable to retrieve Media Groups for User id=" + user.getId(), sqle));
		}

		return null;
	}

	public void saveMediaGroup(MediaGroup mediaGroup) throws DataAccessException {
		try
		{
			// After the save, the parameter is reassigned to a fresh copy read back by id, so the
			// cache holds that copy rather than the caller's object.
			this.saveObject(mediaGroup);
			// reload so that all fields of a newly created group are filled
			mediaGroup = (MediaGroup) constructObject(MediaGroup.class, mediaGroup.getId());

			// add media group to the cache
			mediaGroupsCache.put(mediaGroup.getId(), mediaGroup);
		} catch (SQLException sqle)
		{
			log.errorAndThrow( new DataRetrievalFailureException(
				"Error saving media group: displayName=" + mediaGroup.getDisplayName(), sqle));
		}
	}

	private void constructMediaGroupsCache() throws SQLException {
		log.info("Start constructing Media Groups cache.");

		Collection<MediaGroup> allMediaGroups = new ArrayList<MediaGroup>();
		// Loads no more rows than the cache can hold, so groups past the maximum size are left out
		// until they are fetched by id or saved.
		allMediaGroups = getAllObjects(MediaGroup.class, this.mediaGroupsCache.getMaximumSize());

		int count = 0;
		for (MediaGroup mg : allMediaGroups)
		{
			// The int id is boxed, matching the autoboxed keys used by get, put and remove
			// elsewhere.
			this.mediaGroupsCache.put(new Integer(mg.getId()), mg);
			count++;
			log.info("Adding MediaGroup: " + mg.getDisplayName() + ", # " + count
				+ " of " + allMediaGroups.size() + " total Media Groups.");
		}

		log.info("Finished constructing Media Groups cache.");
	}

	// ******************************************************************************************
	// * setters and getter
	// ******************************************************************************************
	/** Gets the total Media Group.*/
	public int getTotalMediaGroup() {
		// Counts cached entries only, which can be fewer than the rows in the table.
		return mediaGroupsCache.size();
	}

	public void setMediaGroupsCacheMaxSize(int mediaGroupsCacheMaxSize) {
		// Call this before initialize, because the initial load is bounded by the cache's maximum
		// size.
		this.mediaGroupsCache.setMaximumSize(mediaGroupsCacheMaxSize);
	}

	// ******************************************************************************************
	// * Maintainable Methods
	// ******************************************************************************************

	public void startMaintenance() throws Exception {
		this.mediaGroupsCache.purge();
		// Resetting the flag lets the next initialize call run the full load again.
		initialized = false;
	}

	public void endMaintenance() throws Exception {
		// Rebuilds the cache from the database; a load failure leaves the cache purged and the
		// flag false.
		this.initialize();
	}
}
