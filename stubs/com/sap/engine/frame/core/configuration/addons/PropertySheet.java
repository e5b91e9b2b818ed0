/*
 * Stand-in for the engine's PropertySheet (host program, not rebuilt): the properties a
 * configuration holds.
 */
package com.sap.engine.frame.core.configuration.addons;

import java.util.Properties;

public interface PropertySheet {

	Properties getProperties();
}
