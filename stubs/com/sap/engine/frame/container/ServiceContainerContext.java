/*
 * Stand-in for the engine's ServiceContainerContext (host program, not rebuilt): reaches the
 * interfaces of the engine's other services ("jmx", "log_configurator", "log") by name.
 */
package com.sap.engine.frame.container;

public interface ServiceContainerContext {

	ObjectRegistry getObjectRegistry();

	interface ObjectRegistry {

		Object getServiceInterface(String serviceName);
	}
}
