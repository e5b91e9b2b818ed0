/*
 * Stand-in for the engine's core context (host program, not rebuilt): the engine's own services,
 * such as its configurations.
 */
package com.sap.engine.frame.core;

import com.sap.engine.frame.core.configuration.ConfigurationException;
import com.sap.engine.frame.core.configuration.ConfigurationHandler;

public interface CoreContext {

	ConfigurationHandlerFactory getConfigurationHandlerFactory();

	interface ConfigurationHandlerFactory {

		ConfigurationHandler getConfigurationHandler() throws ConfigurationException;
	}
}
