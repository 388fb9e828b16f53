package com.selmevia.insight.core.dao.exceptions;

import org.springframework.dao.DataAccessException;

/**
 * The authenticated user or address may not see or change the requested object.
 */
public class InsufficientPermissionException extends DataAccessException {

	public InsufficientPermissionException(String msg) {
		super(msg);
	}

}
