/*
 * Data-access contract for mailing a forgotten password to one address.
 */
package com.selmevia.insight.core.dao;

import org.springframework.dao.DataAccessException;

public interface SendEmailDao {

  void sendForgotPassword(String toEmailAddress, String firstName, String password) throws DataAccessException;
}
