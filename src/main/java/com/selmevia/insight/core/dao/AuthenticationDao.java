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
   * Credential login is scoped by subdomain. The same username may therefore resolve differently
   * per subdomain.
   */
  Authenticable authenticate(String username, String password, String subdomain) throws DataAccessException;

  Map<Integer, String> getAllUsersMap(boolean enabledOnly) throws DataAccessException;

  Collection<User> getAllUsers() throws DataAccessException;

  User getUser(int userId) throws DataAccessException;

  /**
   * This lookup takes no subdomain, unlike authenticate.
   */
  User getUser(String username, String password) throws DataAccessException;

  User getUserByEmailAddress(String emailAddress, String domain) throws DataAccessException;

  void saveUser(User user) throws DataAccessException;

  /**
   * Declares no DataAccessException.
   */
  String generateRandomPassword(int passwordLength);

  Credentials getDefaultCredentials();

}
