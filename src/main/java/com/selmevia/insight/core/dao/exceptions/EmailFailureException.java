package com.selmevia.insight.core.dao.exceptions;

import org.springframework.dao.DataAccessException;

/**
 * An e-mail could not be built or sent.
 */
public class EmailFailureException extends DataAccessException {

	public EmailFailureException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
