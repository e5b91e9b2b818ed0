package com.ixnolor.bam.view;

import com.ixnolor.bam.application.logdepot.LogDepot;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a server in the overview, with a LogFileNode for each of its logs.
 */
public class LogClusterNode extends DefaultMutableTreeNode {

	private final LogDepot mLogDepot;

	public LogClusterNode(LogDepot aLogDepot) {
		mLogDepot = aLogDepot;
	}

	public LogDepot getLogDepot() {
		return mLogDepot;
	}

	public String toString() {
		return mLogDepot.getNodeDescription();
	}
}
