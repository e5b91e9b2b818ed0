package com.ixnolor.bam.view.config;

import java.util.Collection;
import java.util.Map;

/**
 * The client's view configuration: the servers it shows and how it shows their logs.
 */
public interface IViewConfiguration {

	/** A LogApplicationNode for each server shown. */
	Collection getMonitoredApplications();

	/**
	 * The columns of each log type (reader ID): log type -> (column ID -> ColumnSettings).
	 */
	Map getColumnSettings();
}
