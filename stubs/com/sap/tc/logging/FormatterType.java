/*
 * Stand-in for the logging library's FormatterType (outside code, not served): the format a
 * formatter writes. Members come with the log file stand-ins.
 */
package com.sap.tc.logging;

public class FormatterType {
}
