/*
 * Process-wide singleton that hands out EEMLoggerI instances forwarding warnings to
 * java.util.logging Loggers named by the caller.
 */
package com.tallato.eem.service.logging;

import java.util.logging.Logger;

public class LogService {
	private static LogService current = new LogService();

	public static LogService getCurrentService() {
		return current;
	}
	public EEMLoggerI getEEMLogger(String name) {
		final Logger logger = Logger.getLogger(name);
		return new EEMLoggerI() {
			public void warn(String message) {
				logger.warning(message);
			}
		};
	}
}
