package com.flashline.log4j;

import org.apache.log4j.Logger;

/**
 * Logging category of the larger program; each call is handed on to the log4j Logger of its class.
 */
public class Category {
	private final Logger logger;

	private Category(Logger logger) {
		this.logger = logger;
	}

	public static Category getInstance(Class clazz) {
		return new Category(Logger.getLogger(clazz));
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void debug(Object message, Throwable t) {
		logger.debug(message, t);
	}

	public void info(Object message, Throwable t) {
		logger.info(message, t);
	}

	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}
}
