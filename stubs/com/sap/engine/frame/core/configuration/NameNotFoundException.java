/*
 * Stand-in for the engine's NameNotFoundException (host program, not rebuilt): a configuration of that name does not exist.
 */
package com.sap.engine.frame.core.configuration;

public class NameNotFoundException extends ConfigurationException {

	public NameNotFoundException(String message) {
		super(message);
	}
}
