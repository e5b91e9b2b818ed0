/*
 * Stand-in for the engine's ServiceException (host program, not rebuilt).
 */
package com.sap.engine.frame;

public class ServiceException extends Exception {
}
