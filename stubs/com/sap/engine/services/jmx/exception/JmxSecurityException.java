/*
 * Stand-in for the engine's JmxSecurityException (host program, not rebuilt): the engine's MBean
 * server refused an operation.
 */
package com.sap.engine.services.jmx.exception;

public class JmxSecurityException extends SecurityException {
}
