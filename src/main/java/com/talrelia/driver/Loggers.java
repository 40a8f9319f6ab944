/*
 * Logging callback a caller may pass to TalreliaScanner.init, or pass null.
 */
package com.talrelia.driver;

public interface Loggers {

    void debug(String event, String message);

    void error(String event, String message, Throwable throwable);

    void info(String event, String message);

}
