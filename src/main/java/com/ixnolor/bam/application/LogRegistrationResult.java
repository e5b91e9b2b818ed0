/*
 * Holds the outcome of one log registration. The object name, status, pattern and format type are
 * fixed when it is built, and exceptions met while registering are added afterwards. It is
 * Serializable, so an operation such as registerToMonitor can return it through the MBean server.
 */
package com.ixnolor.bam.application;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

/**
 * The outcome of registering a log as an MBean. Status: 0 registered, 1 already registered, 2 not
 * handled (format not supported), 3 not monitorable, -1 failed.
 */
public class LogRegistrationResult implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final ObjectName mObjectName;
	private final int mStatus;
	private final String mPattern;
	private final String mFormatType;
	/**
	 * This list is the only state that changes after construction. getExceptions hands out this
	 * same list, so anyone holding it sees later addException calls and can alter it.
	 */
	private final List mExceptions = new ArrayList();

	public LogRegistrationResult(ObjectName anObjectName, int aStatus, String aPattern, String aFormatType) {
		mObjectName = anObjectName;
		mStatus = aStatus;
		mPattern = aPattern;
		mFormatType = aFormatType;
	}

	public ObjectName getObjectName() {
		return mObjectName;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getFormatType() {
		return mFormatType;
	}

	public List getExceptions() {
		return mExceptions;
	}

	public void addException(Exception anException) {
		mExceptions.add(anException);
	}

	/**
	 * The pattern shows up only here, so a logged result still records which pattern was tried.
	 */
	public String toString() {
		return "[status=" + mStatus + " pattern=" + mPattern + " format=" + mFormatType + " objectName=" + mObjectName
				+ " exceptions=" + mExceptions + "]";
	}
}
