package com.ixnolor.bam.jmxadapter;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;

/**
 * Where the files of a released log were archived: the archive directory, and the pattern of the
 * log they belonged to.
 */
public class ArchiveInfo implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final String mArchiveDirectory;
	private final String mLogPattern;

	public ArchiveInfo(String anArchiveDirectory, String aLogPattern) {
		mArchiveDirectory = anArchiveDirectory;
		mLogPattern = aLogPattern;
	}

	public String toString() {
		return mLogPattern + " in " + mArchiveDirectory;
	}
}
