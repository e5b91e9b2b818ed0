/*
 * Stand-in for the logging library's IObjectInfo (outside code, not served).
 */
package com.sap.tc.logging.interfaces;

public interface IObjectInfo {

	String getName();
}
