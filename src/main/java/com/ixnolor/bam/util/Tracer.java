package com.ixnolor.bam.util;

import com.sap.tc.logging.LogController;

/**
 * Writes the trace messages of a class, meant for developers, to the location of the class.
 */
public class Tracer extends Loggable {

	public Tracer(Class aClass) {
		super(aClass.getName());
	}

	public LogController getLogController() {
		return mLocation;
	}

	public void logOrTraceError(String aText) {
		traceError(aText);
	}

	public void traceError(String aText) {
		mLocation.errorT(aText);
	}

	public void traceInfo(String aText) {
		mLocation.infoT(aText);
	}

	public void traceDebug(String aText) {
		mLocation.debugT(aText);
	}
}
