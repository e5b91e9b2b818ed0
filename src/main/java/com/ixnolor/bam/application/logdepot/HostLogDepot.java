/*
 * Reaches the log viewer MBeans of one cluster node on a configured host. Each facade or
 * LogDirectory call builds that node's object name for the MBean and invokes the operation through
 * the LVMBeanServer that LogDepotFactory gives for the host descriptor. A JMException is logged
 * and rethrown as the unchecked BAMSysRuntimeException, so callers handle no checked exceptions.
 * Log listings come from the facade's getLogInfos and are wrapped in LogDescriptors that point
 * back to this depot. Subclasses change where the MBean server comes from by overriding
 * getMBeanServer.
 */
package com.ixnolor.bam.application.logdepot;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.jmx.connector.LVMBeanServer;
import com.ixnolor.bam.logcontroller.LogInfo;
import com.ixnolor.bam.util.BAMSysRuntimeException;
import com.ixnolor.bam.util.LVVersion;
import com.ixnolor.bam.util.Logger;

import com.sap.jmx.ObjectNameFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.JMException;
import javax.management.ObjectName;

/**
 * The logs of one node of a server that the client connects to, through the host's LVMBeanServer.
 */
public class HostLogDepot implements LogDepot {

	private static final Logger LOG = new Logger(HostLogDepot.class);

	protected final HostDescriptor mHostDescriptor;
	protected final String mClusterNodeID;

	public HostLogDepot(HostDescriptor aHostDescriptor, String aClusterNodeID) {
		mHostDescriptor = aHostDescriptor;
		mClusterNodeID = aClusterNodeID;
	}

	/**
	 * The server is fetched again on every call rather than kept in a field. Every invoke,
	 * setAttribute and unregisterMBean therefore goes through whatever LogDepotFactory returns at
	 * that moment.
	 */
	protected LVMBeanServer getMBeanServer() {
		return LogDepotFactory.getLVMBeanServer(mHostDescriptor);
	}

	private Object invoke(String aType, String aName, String anOperation, Object[] someParams, String[] aSignature) {
		try {
			// The cluster node ID is part of the name, so the same type and name reach a different
			// MBean on each node of the server.
			ObjectName name = ObjectNameFactory.getNameForServerChildPerNode(aType, aName, mClusterNodeID, null);
			return getMBeanServer().invoke(name, anOperation, someParams, aSignature);
		} catch (JMException e) {
			LOG.logException(e);
			throw new BAMSysRuntimeException(LOG.getLocation(), "UNABLE_TO_CREATE_LOG_CONTROLLER_FACADE_MBEAN_FROM_OBJECT_NAME",
					new Object[] { aName + " " + mClusterNodeID }, e);
		}
	}

	public Object invokeFacade(String anOperation, Object[] someParams, String[] aSignature) {
		return invoke("LogControllerFacadeMBean", "LogControllerFacade", anOperation, someParams, aSignature);
	}

	public Object invokeLogDirectory(String anOperation, Object[] someParams, String[] aSignature) {
		return invoke("LogDirectoryMBean", "LogDirectory", anOperation, someParams, aSignature);
	}

	public void setLogAttribute(ObjectName aLogObjectName, Attribute anAttribute) {
		try {
			getMBeanServer().setAttribute(aLogObjectName, anAttribute);
		} catch (JMException e) {
			LOG.logException(e);
			throw new BAMSysRuntimeException(LOG.getLocation(), e.toString(), e);
		}
	}

	public void unregisterLog(ObjectName aLogObjectName) {
		try {
			getMBeanServer().unregisterMBean(aLogObjectName);
		} catch (JMException e) {
			LOG.logException(e);
			throw new BAMSysRuntimeException(LOG.getLocation(), "UNABLE_TO_UNREGISTER_LOG", e);
		}
	}

	public HostDescriptor getHostDescriptor() {
		return mHostDescriptor;
	}

	public String getNodeDescription() {
		return mHostDescriptor.getApplicationName() + " (" + mHostDescriptor.getConnectionURL() + ", node "
				+ mClusterNodeID + ")";
	}

	public List getLogDescriptors() {
		List descriptors = new ArrayList();
		// The no-argument getLogInfos returns a Set, so descriptors come back in the set's
		// iteration order with no sorting.
		Set infos = (Set) invokeFacade("getLogInfos", new Object[0], new String[0]);
		for (Iterator itr = infos.iterator(); itr.hasNext();) {
			descriptors.add(new LogDescriptor((LogInfo) itr.next(), this));
		}
		return descriptors;
	}

	public LogDescriptor getLogDescriptor(ObjectName aLogObjectName) {
		// This overload takes a List of object names and returns a List. Only the first entry is
		// used, so the reply must hold at least one info, or get(0) throws.
		List infos = (List) invokeFacade("getLogInfos", new Object[] { Collections.singletonList(aLogObjectName) },
				new String[] { List.class.getName() });
		// The descriptor is built from the node's current attributes rather than from any earlier
		// listing.
		return new LogDescriptor((LogInfo) infos.get(0), this);
	}

	public LVVersion getServerVersion() {
		return (LVVersion) invokeFacade("getVersion", new Object[0], new String[0]);
	}

	public String toString() {
		return getNodeDescription();
	}
}
