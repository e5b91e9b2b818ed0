package com.ixnolor.bam.communication;

import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.NewLogEvent;
import com.sap.tc.logging.interfaces.IReadableLog;
import com.ixnolor.bam.application.LogRegistrationResult;
import com.ixnolor.bam.jmxadapter.sapjlog.AbstractFileLogHandler;
import com.ixnolor.bam.jmxadapter.sapjlog.LogListener;
import com.ixnolor.bam.logcontroller.AbstractBAMLogReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class serves to collect the handlers that are supposed to register the logs
 * and to pass the new log events to these handlers. Its Loghandlers can be added
 * dynamically.
 * 
 * @see com.ixnolor.bam.communication.SocketMultiServer
 * @see com.ixnolor.bam.communication.SocketMultiServerThread
 */
public class SocketLogRegistrationDispatcher {

	private List loghandlers = new ArrayList();

	public void addLoglistener(LogListener loglistener) {
		loghandlers.add(loglistener);
	}

	public List getLoghandlers() {
		return loghandlers;
	}

	public LogRegistrationResult handleNewLogEvent(NewLogEvent event) {
		LogRegistrationResult result = null;
		Iterator itr = loghandlers.iterator();
		while (itr.hasNext()) {
			LogListener logHandler = (LogListener) itr.next();
			IReadableLog readableLog = AbstractBAMLogReader
					.createReadableLog((FileLog) event.getNewLog());

			result = ((AbstractFileLogHandler) logHandler)
					.registerLogMBean(readableLog);
			// only a status of 2 passes the log on to the next handler
			if (result.getStatus() != 2) {
				break;
			}
		}
		return result;
	}
}
