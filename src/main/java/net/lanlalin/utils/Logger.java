/*
 * Logging settings: an enum of five levels, a current level fixed at debug, and a logging switch
 * set to false.
 */
package net.lanlalin.utils;

public class Logger {



	public enum LogLevel {
		LOGGING_LEVEL_DEBUG,
		LOGGING_LEVEL_ERROR,
		LOGGING_LEVEL_INFO,
		LOGGING_LEVEL_VERBOSE,
		LOGGING_LEVEL_WARN}
	private static final LogLevel CURRENT_LOGGING_LEVEL = LogLevel.LOGGING_LEVEL_DEBUG;
	public static final boolean ENABLE_LOGGING = false;

	public static final void log(String tag, String message, LogLevel level) {

	}
}
