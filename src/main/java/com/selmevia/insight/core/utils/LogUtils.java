package com.selmevia.insight.core.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instance wrapper over commons-logging. The logger is named after the class given, or after the
 * class of the object given, so both new LogUtils(this) and new LogUtils(Foo.class) log as Foo.
 */
public class LogUtils {

	private final Log log;

	public LogUtils(Object owner) {
		this.log = LogFactory.getLog((owner instanceof Class) ? (Class<?>) owner : owner.getClass());
	}

	public void info(Object message) {
		log.info(message);
	}

	public void info(Object message, Throwable t) {
		log.info(message, t);
	}

	public void error(Object message) {
		log.error(message);
	}

	public void error(Object message, Throwable t) {
		log.error(message, t);
	}

	/**
	 * Logs the exception at ERROR level and then throws it. Never returns normally.
	 */
	public void errorAndThrow(RuntimeException e) {
		log.error(e.getMessage(), e);
		throw e;
	}

	/**
	 * Logs the exception's message at INFO level and then throws it. Never returns normally.
	 */
	public void infoAndThrow(RuntimeException e) {
		log.info(e.getMessage());
		throw e;
	}
}
