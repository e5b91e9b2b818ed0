/*
 * Stand-in for the engine's log configurator service interface (host program, not rebuilt).
 */
package com.sap.engine.services.log_configurator.admin;

public interface LogConfiguratorManagementInterface {
}
