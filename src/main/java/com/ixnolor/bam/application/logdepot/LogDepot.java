package com.ixnolor.bam.application.logdepot;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.util.LVVersion;

import java.util.List;

import javax.management.ObjectName;

/**
 * The logs of one node of a log viewer server, reached through the node's LogControllerFacade.
 */
public interface LogDepot {

	/** Which server and node the depot stands for. */
	String getNodeDescription();

	/** A LogDescriptor for each log of the node. */
	List getLogDescriptors();

	/** The LogDescriptor of one log, as the node describes it now. */
	LogDescriptor getLogDescriptor(ObjectName logObjectName);

	LVVersion getServerVersion();
}
