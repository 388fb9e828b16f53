package com.selmevia.insight.core.dao.exceptions;

import org.springframework.dao.DataAccessException;

/**
 * A search query that cannot be run.
 */
public class InvalidSearchQuery extends DataAccessException {

	public InvalidSearchQuery(String msg) {
		super(msg);
	}

}
