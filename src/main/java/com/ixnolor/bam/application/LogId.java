package com.ixnolor.bam.application;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;

/**
 * Identifies the log a reader of a query session reads.
 */
public class LogId implements Serializable {

	public static final long serialVersionUID = SUID.getID();
}
