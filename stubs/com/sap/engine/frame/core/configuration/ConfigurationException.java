/*
 * Stand-in for the engine's ConfigurationException (host program, not rebuilt).
 */
package com.sap.engine.frame.core.configuration;

public class ConfigurationException extends Exception {

	public ConfigurationException(String message) {
		super(message);
	}
}
