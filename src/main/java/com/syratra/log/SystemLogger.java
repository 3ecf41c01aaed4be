/*
 * Holds one eagerly created log4j logger that appends to a rolling file named system.log, resolved
 * against the working directory, with each line prefixed by a timestamp. The constructor runs once
 * at class load and turns an IOException into a RuntimeException. Both methods log at error level.
 */
package com.syratra.log;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class SystemLogger {
	private static SystemLogger instance = new SystemLogger();
	private Logger logger = Logger.getLogger(SystemLogger.class);

	private SystemLogger() {
		try {
			PatternLayout layout = new PatternLayout("%d{yyyy-MM-dd hh:mm:ss} %m%n");
			RollingFileAppender appender;

			appender = new RollingFileAppender(layout, "system.log", true);
			logger.addAppender(appender);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static SystemLogger getInstance() {
		return instance;
	}

	public void logException(Exception e) {
		logger.error("Exception", e);
	}

	public void logMessage(String msg) {
		logger.error(msg);
	}
}
