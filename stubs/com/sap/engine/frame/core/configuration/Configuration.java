/*
 * Stand-in for the engine's Configuration (host program, not rebuilt).
 */
package com.sap.engine.frame.core.configuration;

import com.sap.engine.frame.core.configuration.addons.PropertySheet;

public interface Configuration {

	PropertySheet getPropertySheetInterface() throws ConfigurationException;
}
