package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Credentials;
import com.selmevia.insight.core.domain.IpRange;
import com.selmevia.insight.core.domain.User;

import java.util.Collection;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface AuthenticationDao {

  /**
   * Authentication by client IP address only, returning a range rather than a user.
   */
  IpRange authenticate(String ipAddress) throws DataAccessException;

  /**
   * Credential login. A non-empty IP address also gives the user the IP range it falls in.
   */
  Authenticable authenticate(String ipAddress, String username, String password) throws DataAccessException;

  Map<Integer, String> getAllUsersMap(boolean includeDisabled) throws DataAccessException;

  Collection<User> getAllUsers() throws DataAccessException;

  User getUser(int userId) throws DataAccessException;

  /**
   * This lookup takes no password, unlike authenticate. The IP address only goes into the log of a
   * failure.
   */
  User getUser(String username, String ipAddress) throws DataAccessException;

  User getUserByEmailAddress(String emailAddress, String ipAddress) throws DataAccessException;

  void saveUser(User user) throws DataAccessException;

  /**
   * Declares no DataAccessException.
   */
  String generateRandomPassword(int passwordLength);

  Credentials getDefaultCredentials();

}
