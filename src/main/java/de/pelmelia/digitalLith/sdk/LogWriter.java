package de.pelmelia.digitalLith.sdk;

/**
 * Interface for writing log messages/error messages.
 *
 */
public interface LogWriter {
    /**
     * Declared from ERROR to INFO_FINE, so the ordinal grows toward finer messages.
     */
    enum LogLevel {ERROR, WARNING, INFO, INFO_FINE};

    /**
     * Write a log header/message/error to the log.
     */
    void log(LogLevel logLevel, String message);

    /**
     * Write a log header/message/error to the log and print the stack trace of given exception.
     */
    void logStackTrace(LogLevel logLevel, String message, Throwable e);
}
