/*
 * Authenticates users and IP addresses against in-memory caches of users, IP ranges and
 * credentials loaded from the database. initialize fills the credentials cache first because the
 * user and IP range loaders look up each row's credentials from it. Lookups and logins only read
 * the caches, while saveUser writes to the database and then to the user cache. startMaintenance
 * empties all caches and endMaintenance reloads them, so between the two calls every login and
 * user lookup fails.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.AuthenticationDao;
import com.selmevia.insight.core.dao.exceptions.AuthenticationFailureException;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Credentials;
import com.selmevia.insight.core.domain.IpRange;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.cache.IntUnboundCache;
import com.selmevia.insight.core.domain.logic.Maintainable;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

public class JdbcAuthenticationDao extends JdbcBaseDao implements AuthenticationDao, Maintainable {
	protected IntUnboundCache userCache = new IntUnboundCache();
	protected IntUnboundCache ipRangeCache = new IntUnboundCache();
	protected IntUnboundCache credentialsCache = new IntUnboundCache();

	protected Credentials defaultCredentials;

	/**
	 * Set true only by a complete initialize and false again by startMaintenance.
	 */
	protected boolean initialized = false;

	protected synchronized void initialize() throws DataRetrievalFailureException {
		log.info("initialize() called!");
		try {

			constructCredentialsCache();
			constructUserCache();
			constructIpRangeCache();
			// Reached only when all three caches loaded; on SQLException the flag is left as it
			// was and the error is rethrown.
			initialized = true;
		} catch (SQLException e) {
			log.errorAndThrow(new DataRetrievalFailureException(
					"Unexpected error, unable to load authentication Caches! Check log for errors, could be a malformed IP in IP Ranges.",
					e));
		}
	}

	@Override
	public Authenticable authenticate(String ipAddress, String username, String password) throws DataAccessException {
		for (@SuppressWarnings("unchecked")
		Iterator<User> i = (Iterator<User>) userCache.getAll().iterator(); i.hasNext();) {
			User u = i.next();

			// Usernames match ignoring case, passwords exactly; the first matching cached user
			// wins.
			if (u.getUsername().equalsIgnoreCase(username) && u.getPassword().equals(password)) {
				// Without an IP the cached user itself is returned, with the credentials assigned
				// at load time and no IP range.
				if (StringUtils.isNotEmpty(ipAddress)) {
					// the login gets its own copy of the cached user, so its range (and the credentials merged
					// with it) stays its own when the same user logs in from another network
					User login = new User();
					BeanUtils.copyProperties(u, login);
					login.setCredentials(getCredentials(u.getCredentialsId()));
					u = login;
					// Can be null when no range contains the address and none is flagged default.
					u.setIpRange(authenticate(ipAddress));
				}
				return u;
			}
		}

		log.infoAndThrow(new AuthenticationFailureException("Login Failure: user=" + username + ", IP=" + ipAddress));
		return null;
	}

	@Override
	public IpRange authenticate(String ipAddress) throws DataAccessException {
		IpRange defaultIpRange = null;
		for (@SuppressWarnings("unchecked")
		Iterator<IpRange> i = (Iterator<IpRange>) ipRangeCache.getAll().iterator(); i.hasNext();) {
			IpRange iprng = i.next();

			if (iprng.isSetAsDefault()) {
				defaultIpRange = iprng;
			}

			if (iprng.contains(ipAddress)) {
				return iprng;
			}
		}
		return defaultIpRange;
	}

	@Override
	public Map<Integer, String> getAllUsersMap(boolean includeDisabled) throws DataAccessException {
		HashMap<Integer, String> allUsers = new HashMap<Integer, String>();
		for (User u : getAllUsers()) {
			// The map is id to username; disabled users are left out unless includeDisabled is
			// true.
			if (includeDisabled || u.isEnabled()) {
				allUsers.put(u.getId(), u.getUsername());
			}
		}
		return allUsers;
	}

	@Override
	public Collection<User> getAllUsers() throws DataAccessException {
		return userCache.getAll();
	}

	@Override
	public User getUser(String username, String ipAddress) throws DataAccessException {
		for (User u : getAllUsers()) {
			// Matches ignoring case and returns the shared cached object, not a copy.
			if (u.getUsername().equalsIgnoreCase(username)) {
				return u;
			}
		}

		log.infoAndThrow(new AuthenticationFailureException("Failed attempt to process forgotten password: username="
				+ username + ", IP=" + ipAddress));
		return null;
	}

	@Override
	public User getUserByEmailAddress(String emailAddress, String ipAddress) throws DataAccessException {
		for (User u : getAllUsers()) {
			// StringUtils.equalsIgnoreCase treats two nulls as equal, so a null emailAddress
			// matches the first user with no email.
			if (StringUtils.equalsIgnoreCase(u.getEmail(), emailAddress)) {
				return u;
			}
		}

		log.infoAndThrow(new AuthenticationFailureException("Failed attempt to process forgotten password: emailAddress="
				+ emailAddress + ", IP=" + ipAddress));
		return null;
	}

	@Override
	public User getUser(int userId) throws DataAccessException {
		if (userCache.get(userId) != null) {
			return (User) userCache.get(userId);
		} else {
			log.infoAndThrow(new DataRetrievalFailureException("Failed attempt to find user: id=" + userId));
		}
		return null;
	}

	@Override
	public void saveUser(User user) throws DataAccessException {
		try {
			// The cache is updated only after saveObject returns, so a failed save leaves the
			// cached user unchanged.
			saveObject(user);
			userCache.put(user.getId(), user);
		} catch (SQLException e) {
			log.errorAndThrow(new DataRetrievalFailureException("Error saving user: username=" + user.getUsername(), e));
		}
	}

	@Override
	public String generateRandomPassword(int length) {

		Random rand = new SecureRandom();
		char[] password = new char[length];

		for (int x = 0; x < length; x++) {

			// randDecimalAsciiVal is a random ascii value in the range 48-121.
			int randDecimalAsciiVal = rand.nextInt(74) + 48;

			// This if statement eliminates non-alphanumeric ascii values.
			// 58-64 are :;<=>?@ 91-96 are [\]^_`
			if ((randDecimalAsciiVal > 57 && randDecimalAsciiVal < 65) || (randDecimalAsciiVal > 90 && randDecimalAsciiVal < 97)) {
				// Decrementing x repeats this position, so a rejected value costs a draw, not a
				// character; the result has exactly length characters from codes 48-57, 65-90 and
				// 97-121. A negative length throws NegativeArraySizeException and zero gives an
				// empty string.
				x--;
			} else {
				password[x] = (char) randDecimalAsciiVal;
			}
		}
		return String.valueOf(password);
	}

	private Credentials getCredentials(int credentialsId) throws DataRetrievalFailureException {
		return (Credentials) credentialsCache.get(credentialsId);
	}

	private void constructUserCache() throws SQLException {
		log.info("Start constructing User cache.");
		Collection<User> allUsers = new ArrayList<User>();
		allUsers = getAllObjects(User.class);

		int count = 0;
		for (Iterator<User> i = allUsers.iterator(); i.hasNext();) {
			User u = i.next();
			u.setCredentials(getCredentials(u.getCredentialsId()));
			userCache.put(u.getId(), u);
			count++;
			// Logs only users 1, 51, 101 and so on, while the other loaders log every row.
			if (count % 50 == 1) {
				log.info("Adding User: " + u.getUsername() + ", # " + count + " of " + allUsers.size() + " total users.");
			}
		}
		log.info("Finished constructing User cache.");
	}

	private void constructIpRangeCache() throws SQLException {
		log.info("Start constructing IP Range cache.");
		Collection<IpRange> allIpRanges = new ArrayList<IpRange>();
		allIpRanges = getAllObjects(IpRange.class);

		int count = 0;
		for (Iterator<IpRange> i = allIpRanges.iterator(); i.hasNext();) {
			IpRange ipr = i.next();
			// Same credentials lookup as for users, which is why credentials load first.
			ipr.setCredentials(getCredentials(ipr.getCredentialsId()));
			ipRangeCache.put(ipr.getId(), ipr);
			count++;
			log.info("Adding IP Range: " + ipr.getLocation() + " (" + ipr.getStartIp() + "-" + ipr.getEndIp() + ")"
					+ ", # " + count + " of " + allIpRanges.size() + " total IP Ranges.");
		}
		log.info("Finished constructing IP Range cache.");
	}

	private void constructCredentialsCache() throws SQLException {
		log.info("Start constructing Credentials cache.");
		Collection<Credentials> allCredentials = new ArrayList<Credentials>();
		allCredentials = getAllObjects(Credentials.class);

		int count = 0;
		for (Credentials c : allCredentials) {
			credentialsCache.put(c.getId(), c);
			count++;
			log.info("Adding Credentials: " + c.getName() + ", # " + count + " of " + allCredentials.size() + " total Credentials.");

			// remember the default credentials
			if (c.isDefault()) {
				// If several rows are flagged default, the last one loaded wins.
				defaultCredentials = c;
			}
		}
		log.info("Finished constructing Credentials cache.");
	}

	public Credentials getDefaultCredentials() {
		return defaultCredentials;
	}

	public void setDefaultCredentials(Credentials defaultCredentials) {
		this.defaultCredentials = defaultCredentials;
	}

	@Override
	public void startMaintenance() throws Exception {
		// Clears the caches and default credentials; nothing refills them until endMaintenance
		// runs initialize.
		userCache.purge();
		ipRangeCache.purge();
		credentialsCache.purge();
		defaultCredentials = null;
		initialized = false;
	}

	@Override
	public void endMaintenance() throws Exception {
		initialize();
	}
}
