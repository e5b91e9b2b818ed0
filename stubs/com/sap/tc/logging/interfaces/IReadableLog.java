/*
 * Stand-in for the logging library's IReadableLog (outside code, not served): a log that can be
 * read. Members come with the log file stand-ins.
 */
package com.sap.tc.logging.interfaces;

public interface IReadableLog {
}
