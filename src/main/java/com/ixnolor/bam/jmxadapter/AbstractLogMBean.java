/*
 * Exposes one log as a standard MBean with the LogMBean interface. The constructor builds a reader
 * for the log through LogPropertyReader, and most getters and setters pass straight to that
 * reader. A shared static table gives the descriptions both to the MBean info and to
 * getAttributeDescriptions. Subclasses add only the log type.
 */
package com.ixnolor.bam.jmxadapter;

import com.ixnolor.bam.application.LogId;
import com.ixnolor.bam.application.User;
import com.ixnolor.bam.logcontroller.BAMLogReader;
import com.ixnolor.bam.logcontroller.LogPropertyReader;

import com.sap.tc.logging.interfaces.IReadableLog;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.StandardMBean;

/**
 * The MBean of a log: its attributes, read through the reader behind it, and the readers it hands
 * out to query sessions.
 */
public abstract class AbstractLogMBean extends StandardMBean implements LogMBean {

	/**
	 * Keyed by attribute name as StandardMBean reports it; an attribute missing here gets a null
	 * description from getDescription.
	 */
	private static final HashMap DESCRIPTIONS = new HashMap();

	static {
		DESCRIPTIONS.put("LogName", "Name of the log");
		DESCRIPTIONS.put("LogPath", "Absolute path of the log's file pattern");
		DESCRIPTIONS.put("LogType", "Reader of the log");
		DESCRIPTIONS.put("FormatterType", "Format of the log");
		DESCRIPTIONS.put("Severity", "Least severity of the records written to the log");
		DESCRIPTIONS.put("Encoding", "Character encoding of the log's files");
		DESCRIPTIONS.put("FileCount", "Number of files the log rotates over");
		DESCRIPTIONS.put("FileLimit", "Size limit of one file of the log, in bytes");
		DESCRIPTIONS.put("Length", "Length of the current file, in bytes");
		DESCRIPTIONS.put("LastModified", "Time the log was last written (ms since 1970)");
		DESCRIPTIONS.put("User", "Owner of the log");
		DESCRIPTIONS.put("Type", "Live or archived log");
		DESCRIPTIONS.put("AttributeDescriptions", "Descriptions of the attributes");
	}

	private final IReadableLog mLog;
	private final BAMLogReader mReader;
	private final String mReaderID;
	/**
	 * Each MBean starts with the owner "System" until changeUser replaces it.
	 */
	private User mUser = new User("System");

	protected AbstractLogMBean(IReadableLog aLog, String aReaderID) {
		// Only the methods of LogMBean become attributes and operations, and false registers a
		// plain MBean rather than an MXBean.
		super(LogMBean.class, false);
		mLog = aLog;
		mReaderID = aReaderID;
		// One reader per MBean, made here; if the reader class cannot be instantiated,
		// LogPropertyReader throws a BAMRuntimeException and the MBean is never built.
		mReader = new LogPropertyReader(aReaderID).createBAMLogReader(aLog);
	}

	/**
	 * A registered log gets its monitoring template, where CCMS template generation is on.
	 */
	public void postRegister(Boolean registrationDone) {
		// False means registration failed, so no template is made for an MBean the server does not
		// hold.
		if (registrationDone.booleanValue()) {
			new CCMSTemplate(mLog, mReaderID);
		}
	}

	/**
	 * Overrides StandardMBean's hook, so these texts appear as the attribute descriptions in the
	 * MBeanInfo.
	 */
	protected String getDescription(MBeanAttributeInfo anInfo) {
		return (String) DESCRIPTIONS.get(anInfo.getName());
	}

	public String getLogName() {
		return mReader.getLogDisplayName();
	}

	public String getLogPath() {
		return mReader.getAbsoluteLogPattern();
	}

	public String getLogType() {
		return mReaderID;
	}

	public String getFormatterType() {
		return mReader.getFormatterType().toString();
	}

	public String getSeverity() {
		return mReader.getSeverity();
	}

	public void setSeverity(String aSeverity) {
		mReader.setSeverity(aSeverity);
	}

	public String getEncoding() {
		return mReader.getEncoding();
	}

	public void setEncoding(String anEncoding) {
		mReader.setEncoding(anEncoding);
	}

	public int getFileCount() {
		return mReader.getFileCount();
	}

	public int getFileLimit() {
		return mReader.getFileLimit();
	}

	public long getLength() {
		return mReader.length();
	}

	public long getLastModified() {
		return mReader.getLastModified();
	}

	public User getUser() {
		return mUser;
	}

	public Map getAttributeDescriptions() {
		// Returns a copy, so a caller cannot change the shared static table.
		return new HashMap(DESCRIPTIONS);
	}

	public void changeUser(User aUser) {
		mUser = aUser;
	}

	public BAMLogReader createBAMLogReader(LogId aLogId) {
		// LogPropertyReader.getBAMLogReader reaches this through the MBean server's invoke, by
		// name and LogId signature, so renaming it or changing its parameter breaks that call.
		return mReader.createBAMLogReader(aLogId);
	}
}
