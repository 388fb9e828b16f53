/*
 * Gives read access to the application's configuration, which fails with Spring's
 * DataAccessException.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.ApplicationConfiguration;

import org.springframework.dao.DataAccessException;

public interface ApplicationConfigurationDao {

  ApplicationConfiguration getApplicationConfiguration() throws DataAccessException;
}
