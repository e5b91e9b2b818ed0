package com.ixnolor.bam.application.logdepot;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.util.LVVersion;

import java.util.List;

import javax.management.Attribute;
import javax.management.ObjectName;

/**
 * The logs of one node of a log viewer server, reached through the node's LogControllerFacade.
 */
public interface LogDepot {

	/** The server the depot belongs to, as the client configured it; null on the administration side. */
	HostDescriptor getHostDescriptor();

	/** Which server and node the depot stands for. */
	String getNodeDescription();

	/** A LogDescriptor for each log of the node. */
	List getLogDescriptors();

	/** The LogDescriptor of one log, as the node describes it now. */
	LogDescriptor getLogDescriptor(ObjectName logObjectName);

	LVVersion getServerVersion();

	/** Calls an operation of the node's LogControllerFacade MBean. */
	Object invokeFacade(String anOperation, Object[] someParams, String[] aSignature);

	/** Calls an operation of the node's LogDirectory MBean. */
	Object invokeLogDirectory(String anOperation, Object[] someParams, String[] aSignature);

	/** Sets an attribute of a log's MBean. */
	void setLogAttribute(ObjectName aLogObjectName, Attribute anAttribute);

	/** Takes a log's MBean away from the node. */
	void unregisterLog(ObjectName aLogObjectName);
}
