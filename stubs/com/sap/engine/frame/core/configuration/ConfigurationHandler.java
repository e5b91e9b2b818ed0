/*
 * Stand-in for the engine's ConfigurationHandler (host program, not rebuilt): opens the
 * configurations of the engine's database by path.
 */
package com.sap.engine.frame.core.configuration;

public interface ConfigurationHandler {

	Configuration openConfiguration(String path, int access) throws ConfigurationException;
}
