/*
 * Stand-in for the engine's LogConfigurator (host program, not rebuilt): the log configuration of
 * the engine, with the folder released log files are archived in.
 */
package com.sap.engine.services.log_configurator.admin;

public interface LogConfigurator {

	String getArchiveLogDirectory();
}
