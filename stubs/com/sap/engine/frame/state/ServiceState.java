/*
 * Stand-in for the engine's service state (host program, not rebuilt): a service's properties and
 * the management interface it registers.
 */
package com.sap.engine.frame.state;

import java.util.Properties;

public interface ServiceState {

	Properties getProperties();

	void registerManagementInterface(Object managementInterface);
}
