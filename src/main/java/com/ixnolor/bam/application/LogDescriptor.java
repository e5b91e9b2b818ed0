package com.ixnolor.bam.application;

import com.ixnolor.bam.application.logdepot.LogDepot;
import com.ixnolor.bam.application.logdepot.LogDepotFactory;
import com.ixnolor.bam.logcontroller.LogInfo;
import com.ixnolor.bam.util.LogTypeEnumeration;
import com.ixnolor.bam.util.SUID;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

/**
 * Names one log of a server, by the object name of its log MBean on that MBean server, with the
 * attributes the MBean had when it was listed.
 */
public class LogDescriptor implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final ObjectName mObjectName;
	private final String mMBeanServerID;
	private final String mHostName;
	private final Map mAttributes;
	/** Where the client found the log; it stays with the client. */
	private final transient LogDepot mLogDepot;

	public LogDescriptor(LogInfo aLogInfo, LogDepot aLogDepot) {
		mObjectName = aLogInfo.getObjectName();
		mMBeanServerID = aLogInfo.getMbeanServerID();
		mHostName = aLogInfo.getHostName();
		mAttributes = new HashMap(aLogInfo.getAllAttributes());
		mLogDepot = aLogDepot;
	}

	public LogDepot getLogDepot() {
		return mLogDepot;
	}

	public ObjectName getObjectName() {
		return mObjectName;
	}

	/** An attribute of the log's MBean, as it was when the log was listed. */
	public Object getAttribute(String aName) {
		return mAttributes.get(aName);
	}

	/** The name of the server the log was found on, as the client configured it. */
	public String getApplicationName() {
		return mLogDepot == null || mLogDepot.getHostDescriptor() == null ? null
				: mLogDepot.getHostDescriptor().getApplicationName();
	}

	/** The host the server runs on. */
	public String getHostName() {
		return mHostName;
	}

	/** The cluster node of the log's MBean. */
	public String getClusterNodeID() {
		return mObjectName.getKeyProperty(LogDepotFactory.CLUSTER_NODE_ID_PROPERTY_NAME);
	}

	/** LVLOG_TYPE, or ARCHIVE_TYPE for an archived log. */
	public LogTypeEnumeration getType() {
		return (LogTypeEnumeration) mAttributes.get("Type");
	}

	public User getUser() {
		return (User) mAttributes.get("User");
	}

	public boolean equals(Object anObject) {
		if (!(anObject instanceof LogDescriptor)) {
			return false;
		}
		LogDescriptor other = (LogDescriptor) anObject;
		return mObjectName.equals(other.mObjectName) && String.valueOf(mMBeanServerID).equals(String.valueOf(other.mMBeanServerID));
	}

	public int hashCode() {
		return mObjectName.hashCode();
	}

	public String toString() {
		return mObjectName.toString();
	}
}
