/*
 * Stand-in for the engine's ConfigurationLockedException (host program, not rebuilt): another one holds the configuration's lock.
 */
package com.sap.engine.frame.core.configuration;

public class ConfigurationLockedException extends ConfigurationException {

	public ConfigurationLockedException(String message) {
		super(message);
	}
}
