/*
 * Turns file logs into JMX MBeans and keeps their entries in the log directory, with subclasses
 * deciding which formatter types they accept and how each MBean is built. configure must run first
 * because it stores the MBeanServer that every registration uses. A log is registered only if its
 * formatter is parsable and accepted by checkFormatterType. The MBean is registered inside a
 * privileged block under a per-node object name derived from the log's pattern. The result carries
 * a code: 0 for newly registered, 1 for already registered, 2 for an unsupported formatter and -1
 * for a failure. Logging events drive the life cycle: a new log is registered, a released log gets
 * its archive directory recorded, and a removed log is closed and unregistered.
 */
package com.ixnolor.bam.jmxadapter.sapjlog;

import com.sap.engine.services.jmx.exception.JmxSecurityException;
import com.sap.engine.services.log_configurator.admin.LogConfigurator;
import com.sap.jmx.ObjectNameFactory;
import com.sap.localization.LocalizableTextFormatter;
import com.sap.localization.LocalizationException;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.FormatterType;
import com.sap.tc.logging.Log;
import com.sap.tc.logging.NewLogEvent;
import com.sap.tc.logging.ReleaseLogEvent;
import com.sap.tc.logging.RemoveLogEvent;
import com.sap.tc.logging.interfaces.IFileLog;
import com.sap.tc.logging.interfaces.ILog;
import com.sap.tc.logging.interfaces.IObjectInfo;
import com.sap.tc.logging.interfaces.IReadableLog;
import com.ixnolor.bam.application.LogRegistrationResult;
import com.ixnolor.bam.j2ee.services.logviewer.LogViewer;
import com.ixnolor.bam.jmx.connector.J2EELVServer;
import com.ixnolor.bam.jmx.connector.LVServer;
import com.ixnolor.bam.jmxadapter.AbstractLogMBean;
import com.ixnolor.bam.jmxadapter.ArchiveInfo;
import com.ixnolor.bam.jmxadapter.ArchiveLogMBean;
import com.ixnolor.bam.jmxadapter.util.JMXMBeanHelper;
import com.ixnolor.bam.jmxadapter.util.LogDirectory;
import com.ixnolor.bam.logcontroller.AbstractBAMLogReader;
import com.ixnolor.bam.logcontroller.MetaDataOfReader;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.LogTypeEnumeration;
import com.ixnolor.bam.util.LogViewerResourceAccessor;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public abstract class AbstractFileLogHandler implements LogListener {

  private static final Tracer TRACE = new Tracer(AbstractFileLogHandler.class);
  private static final Logger LOG = new Logger(AbstractFileLogHandler.class);
  protected MBeanServer mbeanServer;
  /**
   * Static, so all handler instances share it and the last configure call decides its value.
   */
  protected static Properties propertiesFromJ2EE;
  /**
   * Written into every LogDirectory entry; this class never assigns it, so it stays null unless a
   * subclass sets it.
   */
  protected String supportedFormatID;

	/**
	 * Returns a set holding just the subclass's reader metadata, which may be a null element if
	 * getMetaDataOfReader returns null.
	 */
	public Set configure(Properties props, MBeanServer theMBeanServer,
      Properties thePropertiesFromJ2EE) {
  	mbeanServer = theMBeanServer;
  	propertiesFromJ2EE = thePropertiesFromJ2EE;
		MetaDataOfReader reader = getMetaDataOfReader();
	  TRACE.traceInfo("Configuring reader " + (reader != null ? reader.getReaderDescription() + " " + reader.getReaderClassName() : "(null)"));
		Set result = new HashSet();
		result.add(reader);
		return result;
	}

	public LogRegistrationResult registerLogMBean( IReadableLog log ) {
		return registerLogMBean( log, true, LogTypeEnumeration.LVLOG_TYPE );
	}

	public LogRegistrationResult registerArchiveLogMBean( IReadableLog log, ArchiveInfo archiveInfo ) {
		return registerArchiveLogMBean( log, true, LogTypeEnumeration.ARCHIVE_TYPE, archiveInfo );
	}

	/**
	 * Lets subclasses limit registration to the formatter types they can parse; registration and
	 * release handling both consult it.
	 */
	public abstract boolean checkFormatterType(FormatterType type);
	public abstract AbstractLogMBean createMBean( IReadableLog log );
	/**
	 * Archive registration works only in subclasses that override this method; otherwise the
	 * exception passes through registerArchiveLogMBean uncaught.
	 */
	public ArchiveLogMBean createArchiveMBean( IReadableLog log, ArchiveInfo archiveInfo ) {
		throw new UnsupportedOperationException("No archive support for this log: " + ((IFileLog) log).getFileName());
	}

	public LogRegistrationResult registerLogMBean( IReadableLog log, boolean logFromLogging, LogTypeEnumeration logType ) {

		LogRegistrationResult result = null;
		boolean isCorrectFormatter = checkFormatterType(( (ILog) log ).getFormatter().getFormatterType());

		if (  ( (ILog) log ).getFormatter().isParsable() && isCorrectFormatter ) {
			AbstractLogMBean logMBean = createMBean(log);
			result = registerLogAsMBean(log, logMBean, logType);
		}
		else {
			// Code 2 marks a log that was skipped because its formatter is not parsable or not
			// accepted. No object name is set and the formatter type is included for diagnosis.
			result = new LogRegistrationResult( null, 2, ((IFileLog) log).getPattern(),
					( (ILog) log ).getFormatter().getFormatterType().toString() );
		}
		return result;
	}

	public LogRegistrationResult registerArchiveLogMBean( IReadableLog log, boolean logFromLogging, LogTypeEnumeration logType,
			ArchiveInfo archiveInfo ) {

		LogRegistrationResult result = null;
		boolean isCorrectFormatter = checkFormatterType(( (ILog) log ).getFormatter().getFormatterType());

		if (  ( (ILog) log ).getFormatter().isParsable() && isCorrectFormatter ) {
			ArchiveLogMBean logMBean = createArchiveMBean(log, archiveInfo);
			result = registerLogAsMBean(log, logMBean, logType);
		}
		else {
			result = new LogRegistrationResult( null, 2, ((IFileLog) log).getPattern(),
					( (ILog) log ).getFormatter().getFormatterType().toString() );
		}
		return result;
	}

	public LogRegistrationResult registerLogAsMBean( final IReadableLog log, final AbstractLogMBean logMBean, LogTypeEnumeration logType ) {

		// Falls back to the pattern when the log has no name; the display name is used only in
		// trace output.
		String displayName = ((IObjectInfo) log).getName() == null ? ((IFileLog) log).getPattern() : ((IObjectInfo) log).getName();
		String logName = ((IFileLog) log).getPattern();
		ObjectName objectName = null;
		try {
			// The name depends only on the log type and the validated pattern, so a second log
			// with the same pattern and type maps to the same MBean and gets code 1.
			objectName = ObjectNameFactory.getNameForServerChildPerNode( logType.toString(), JMXMBeanHelper.validateObjectName(logName),
															  						null, null );

			if (!mbeanServer.isRegistered(objectName )) {

		  	TRACE.traceInfo( "Registering Log:[" + displayName + "] with Formatter: [" + ( (ILog) log ).getFormatter().getFormatterType().toString() + "]" +
		  					 "ObjectName: " + objectName );

        final ObjectName objName = objectName;
				// Registration runs with this code's own permissions. Checked JMX errors from
				// registerMBean arrive wrapped in the PrivilegedActionException handled below.
				PrivilegedExceptionAction privAct = new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						return mbeanServer.registerMBean(logMBean, objName).getObjectName();
					}
				};
				objectName = (ObjectName) AccessController.doPrivileged(privAct);

				// Archive MBeans are not written to the log directory; live logs are written with
				// a null archive directory, which release handling later supplies.
				if(logType != LogTypeEnumeration.ARCHIVE_TYPE) {
					addToDirectory(((IFileLog) log).getPattern(), ((IFileLog) log).getLimit(), ((IFileLog) log).getCnt(), null, objectName);
				}

		  	TRACE.traceInfo( "Registered Log:[" + ((IFileLog) log).getPattern() + "] with Formatter: [" +  ( (ILog) log ).getFormatter().getFormatterType().toString() + "]" +
								 "ObjectName: " + objectName );

				return new LogRegistrationResult( objectName, 0, ((IFileLog) log).getPattern(),
												  							  ( (ILog) log ).getFormatter().getFormatterType().toString() );
			}
			else {
        final ObjectName objName = objectName;
				PrivilegedExceptionAction privAct = new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						return mbeanServer.getObjectInstance(objName).getObjectName();
					}
				};
				objectName = (ObjectName) AccessController.doPrivileged(privAct);
				// Code 1 returns the name of the MBean already registered; the logMBean passed in
				// is not registered.
				return new LogRegistrationResult( objectName, 1, ((IFileLog) log).getPattern(),
			  									 							  	  ( (ILog) log ).getFormatter().getFormatterType().toString() );
			}
		}
		catch ( javax.management.MalformedObjectNameException e) {
			LOG.logException(e);
			LogRegistrationResult result = new LogRegistrationResult( objectName, -1, ((IFileLog) log).getPattern(),
		 															  ( (ILog) log ).getFormatter().getFormatterType().toString() );
			result.addException(e);
			return result;
		}
    catch (JmxSecurityException ex) {
      LOG.logException(ex);
      LogRegistrationResult result = new LogRegistrationResult(objectName,
          -1, ( (IFileLog) log).getPattern(),
          ( (ILog) log).getFormatter().getFormatterType().toString());
      result.addException(ex);
      return result;

    }
    catch (SecurityException ex) {
      LOG.logException(ex);
      LogRegistrationResult result = new LogRegistrationResult(objectName,
          -1, ( (IFileLog) log).getPattern(),
          ( (ILog) log).getFormatter().getFormatterType().toString());
      result.addException(ex);
      return result;
    }
    catch (PrivilegedActionException ex) {
      LOG.logException(ex);
      LogRegistrationResult result = new LogRegistrationResult(objectName,
          -1, ( (IFileLog) log).getPattern(),
          ( (ILog) log).getFormatter().getFormatterType().toString());
      result.addException(ex);
      return result;
    }
	}

	/**
	* @return the archive directories of the given log pattern, as reported by the LogDirectory MBean
	*/
	public Set getArchiveDirectories(String logPattern) {
		try {
      // Looks up the log directory MBean by a fixed per-node name. Each JMX failure is logged and
      // rethrown as BAMRuntimeException, so callers never get a null set from a failed lookup.
      ObjectName objectName = ObjectNameFactory.getNameForServerChildPerNode("LogDirectoryMBean","LogDirectory",null, null);
			return (Set) mbeanServer.invoke(objectName, "getArchiveDirectories", new Object[] { logPattern }, new String[] { "java.lang.String"} );
		} catch (javax.management.MalformedObjectNameException ex ) {
			LOG.logException(ex);
			throw new BAMRuntimeException( LOG.getLocation(), ex );
		} catch (javax.management.ReflectionException e) {
			TRACE.traceInfo("While obtaining archive directories through MBeanServer, reflection exception is caught.");
			TRACE.logException( e );
			throw new BAMRuntimeException( LOG.getLocation(), e );
		} catch (javax.management.InstanceNotFoundException e) {
			TRACE.traceInfo("While obtaining archive directories through MBeanServer, instance not found exception is caught."
							+ " It implies that LogDirectoryMBean is not registered.");
			LOG.logException( e );
			throw new BAMRuntimeException( LOG.getLocation(), e );
		} catch (javax.management.MBeanException e) {
			TRACE.traceInfo( "While obtaining archive directories through MBeanServer, MBean exception is caught.");
			LOG.logException( e );
			throw new BAMRuntimeException( LOG.getLocation(), e );
		}
	}

	/**
	 * Writes through the log directory of the current LVServer; the limit and count are boxed
	 * because the write takes objects.
	 */
	private void addToDirectory( String pattern, int limit, int count, String archiveDirectory, ObjectName logObjectName ) {

    LogDirectory logDirectory = LogViewer.getLVServer().getLogDirectory();

		logDirectory.write( pattern, supportedFormatID, Integer.valueOf(limit), Integer.valueOf(count), archiveDirectory, logObjectName );
	}

	public LogRegistrationResult registerLogMBean( NewLogEvent event ) {
		// A null event raises IllegalArgumentException with a localized message, or with a fixed
		// English message if localization fails.
		if ( event == null )
			try {
				throw new IllegalArgumentException(LocalizableTextFormatter.formatString(LogViewerResourceAccessor.getInstance(), "LOG_EVENT_CANNOT_BE_NULL", null, Locale.getDefault(), TimeZone.getDefault()));
			} catch ( LocalizationException le) {
				throw new IllegalArgumentException("LogEvent cannot be null (registerSAPJLogMBean).");
			}
		Log log = event.getNewLog();
		// Only FileLog instances are registered. Other logs produce code -1 with a null name,
		// pattern and formatter type.
		if ( log instanceof FileLog ) {
			IReadableLog readableLog = AbstractBAMLogReader.createReadableLog( (FileLog) log );
			return registerLogMBean( readableLog );
		}
	  TRACE.traceInfo("Cannot register log name '" + log.getName() + "' desc= '" + log.getDescription() + "' [no ReadableLog interface]. Log will not be registered!");
		return new LogRegistrationResult( null, -1, null, null);
	}

	public void handleEvent(ReleaseLogEvent event) {

	 // Any Throwable is caught and logged, so a failure here never propagates out of the event
	 // listener.
	 try {
	 FileLog fl = event.getFileLog();
	  TRACE.traceDebug("Received ReleaseLogEvent for FileLog " + fl.getName() + "; Type: " + fl.getFormatter().getFormatterType() );

		// Releases for formatter types this handler does not accept are ignored, so each handler
		// updates only its own logs.
		if (!checkFormatterType(fl.getFormatter().getFormatterType())) {
		  return;
		}
		TRACE.traceInfo( "Matched type: " + fl.getFormatter().getFormatterType());

		// Closes the readable log even when the server is not a J2EE one and the directory update
		// below is skipped.
		AbstractBAMLogReader.closeReadableLog(fl);

		LVServer lvServer = LogViewer.getLVServer();
		if (!(lvServer instanceof J2EELVServer)) {
		  return;
		}

		LogConfigurator lc = (LogConfigurator) ( (J2EELVServer) lvServer).getLogConfigurator();

		String archiveDirectory = lc.getArchiveLogDirectory();

		TRACE.traceInfo( "Archive Log Directory: " + archiveDirectory );
		// Rebuilds the live MBean's name exactly as registration does, so the directory entry now
		// records the archive directory for that same name.
		ObjectName objectName = ObjectNameFactory.getNameForServerChildPerNode(LogTypeEnumeration.LVLOG_TYPE.toString(),
				JMXMBeanHelper.validateObjectName(fl.getPattern()), null, null);

		addToDirectory( fl.getPattern(), fl.getLimit(), fl.getCnt(), archiveDirectory, objectName );
	 } catch (Throwable ex) {
	 		LOG.logOriginalException(ex);
	 }

	}

	public void handleEvent( NewLogEvent event ) {
		try {
		  // All failures are logged rather than thrown; a JMX security violation is reported under
		  // its own message key.
		  registerLogMBean(event);
		}
	  catch ( JmxSecurityException ex ) {
	    LOG.logOriginalException( new BAMRuntimeException( LOG.getLocation(), "JMX_SECURITY_VIOLATION", ex ));

	  } catch (Throwable ex) {
	    LOG.logOriginalException(new BAMRuntimeException(LOG.getLocation(), "UNABLE_TO_REGISTER_NEW_LOG", ex));
	  }
	}

	public void unRegisterLogMBean(RemoveLogEvent event) throws
			MalformedObjectNameException, InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException, InstanceNotFoundException {
		Log log = event.getRemoveLog();
		if ( ! (log instanceof FileLog)) return;
		String logName = JMXMBeanHelper.validateObjectName( ( (FileLog) log).getPattern());
		ObjectName objectName = ObjectNameFactory.getNameForServerChildPerNode(LogTypeEnumeration.LVLOG_TYPE.toString(), logName, null, null);
		// Unregisters only if the MBean exists, so removing a log that was never registered is not
		// an error. The trace below is written in both cases.
		if(mbeanServer.isRegistered(objectName) ){
			mbeanServer.unregisterMBean(objectName);
		}
		TRACE.traceInfo( "Unregistered MBean " + logName );
	}

	public void handleEvent(RemoveLogEvent event) {
		Log log = event.getRemoveLog();
		if (!(log instanceof FileLog)) {
			return;
		}
		FileLog fl = (FileLog) log;

		// Closes the readable log before unregistering, so it is closed even if unregistration
		// later fails.
		AbstractBAMLogReader.closeReadableLog(fl);

		try {
			unRegisterLogMBean( event );
		}
		catch ( JmxSecurityException ex ) {
			LOG.logOriginalException( new BAMRuntimeException( LOG.getLocation(), "JMX_SECURITY_VIOLATION", ex ));
		} catch (Throwable ex) {
			LOG.logOriginalException(new BAMRuntimeException(LOG.getLocation(), "UNABLE_TO_UNREGISTER_LOG", ex));
		}
	}

	/**
	 * Supplies the reader metadata that configure returns.
	 */
	protected abstract MetaDataOfReader getMetaDataOfReader();

}
