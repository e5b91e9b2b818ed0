package com.ixnolor.bam.application;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * Identifies the log a reader of a query session reads: the object name of the log's MBean.
 */
public class LogId implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final ObjectName mObjectName;

	public LogId(ObjectName anObjectName) {
		mObjectName = anObjectName;
	}

	public String toString() {
		return String.valueOf(mObjectName);
	}
}
