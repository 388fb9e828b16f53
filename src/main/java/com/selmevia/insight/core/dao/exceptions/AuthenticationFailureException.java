package com.selmevia.insight.core.dao.exceptions;

import org.springframework.dao.DataAccessException;

/**
 * The user or address could not be authenticated.
 */
public class AuthenticationFailureException extends DataAccessException {

	public AuthenticationFailureException(String msg) {
		super(msg);
	}

}
