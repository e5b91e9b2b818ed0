/*
 * A server in the overview tree, whose children are LogClusterNode entries. Two nodes are equal
 * when application name, host name and port all match, and hashCode uses the name only, which
 * stays consistent with that equality.
 */
package com.ixnolor.bam.view;

import com.ixnolor.bam.jmx.connector.HostDescriptor;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A server of the overview, with a LogClusterNode for each of its nodes.
 */
public class LogApplicationNode extends DefaultMutableTreeNode {

	private final String mApplicationName;
	private final String mHostName;
	private final String mPortNumber;
	private HostDescriptor mHostDescriptor;

	public LogApplicationNode(String anApplicationName, String aHostName, String aPortNumber) {
		mApplicationName = anApplicationName;
		mHostName = aHostName;
		mPortNumber = aPortNumber;
	}

	/**
	 * Only this constructor keeps the descriptor; with the other one, getHostDescriptor returns
	 * null.
	 */
	public LogApplicationNode(HostDescriptor aHostDescriptor) {
		this(aHostDescriptor.getApplicationName(), aHostDescriptor.getHostName(), aHostDescriptor.getPortNumber());
		mHostDescriptor = aHostDescriptor;
	}

	public HostDescriptor getHostDescriptor() {
		return mHostDescriptor;
	}

	public boolean equals(Object anObject) {
		if (!(anObject instanceof LogApplicationNode)) {
			return false;
		}
		LogApplicationNode other = (LogApplicationNode) anObject;
		return mApplicationName.equals(other.mApplicationName) && mHostName.equals(other.mHostName)
				&& mPortNumber.equals(other.mPortNumber);
	}

	public int hashCode() {
		return mApplicationName.hashCode();
	}

	public String toString() {
		// A server marked not connected shows its connection error instead of host and port, e.g.
		// "QA (not connected: timeout)" rather than "QA (host:port)".
		if (mHostDescriptor != null && !mHostDescriptor.isConnected()) {
			return mApplicationName + " (not connected: " + mHostDescriptor.getConnectionErrorMessage() + ")";
		}
		return mApplicationName + " (" + mHostName + ":" + mPortNumber + ")";
	}
}
