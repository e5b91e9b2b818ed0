package com.ixnolor.bam.jmxadapter.sapjlog;

import com.sap.tc.logging.EventDispatcher;
import com.sap.tc.logging.EventDispatcherFactory;
import com.sap.tc.logging.TraceFormatter;
import com.sap.tc.logging.reader.ReadableLog;
import com.ixnolor.bam.application.LogRegistrationResult;
import com.ixnolor.bam.jmxadapter.LogTypeConfigurator;
import com.ixnolor.bam.jmxadapter.asciilog.impl.ASCIILogFileProperties;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;

/**
 * Creates the log handlers named in the properties and wires each one into the event dispatcher
 * and into this instance's handler set.
 */
public class LogTypeConfiguratorImpl
    implements LogTypeConfigurator {

    private final static Logger LOG =
        new Logger(LogTypeConfiguratorImpl.class);
    private final static Tracer TRACE = new Tracer(LogTypeConfiguratorImpl.class);

    /**
     * This set is static, so reader metadata accumulates across every instance and every configure
     * call. Nothing here removes entries.
     */
    private static Set readers = new HashSet();
    private Set handlers = new HashSet();

    /**
     * Get the log handlers configured by this class.
     *
     * @return Set the set of handlers
     */
    public Set getHandlers() {
        return handlers;
    }


    /**
     * Main method to configure a certain logtype.
     * It looks through the properties for handler class names
     * (keys starting with "sapjlog.handler"), instantiates and
     * configures each handler and registers it as a listener.
     *
     * @param props the properties to configure
     * @param mbeanServer the MBean server passed to the handlers
     * @param propertiesFromJ2EE a property object containing environment values to be used for configuring
     * @return Set the reader metadata collected from the configured handlers
     */
    public Set configure(Properties props,
                         MBeanServer mbeanServer,
                         Properties propertiesFromJ2EE) {
        // Properties is hash-based, so handlers are created in no defined order.
        Iterator iter = props.keySet().iterator();
        EventDispatcher evtDispatcher = EventDispatcherFactory.getEventDispatcher();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            // Any key with this prefix counts, for example both "sapjlog.handler.1" and
            // "sapjlog.handlerX". The key's value must be a class name.
            if (key.startsWith("sapjlog.handler")) {
                String logHandlerName = (String)props.get(key);
                try {
                    Class clazz = Class.forName(logHandlerName);
                    LogListener logHandler = (LogListener)clazz.newInstance();
                    // If this throws, the handler is never added as a listener or to handlers.
                    Set readerMetaData = logHandler.configure(props, mbeanServer, propertiesFromJ2EE);
                    if ((readerMetaData != null) && (readerMetaData.size() > 0)) {
                        readers.addAll(readerMetaData);
                    }
                    evtDispatcher.addListener(logHandler);
                    handlers.add(logHandler);
                    socketLogRegistrationDispatcher.addLoglistener(logHandler);
                } catch (ClassNotFoundException ex) {
                    throw new BAMRuntimeException(LOG.getLocation(), "Unable to configure handler: " + logHandlerName, ex);
                } catch (InstantiationException ex) {
                    throw new BAMRuntimeException(LOG.getLocation(), "Unable to configure handler: " + logHandlerName, ex);
                } catch (IllegalAccessException ex) {
                    throw new BAMRuntimeException(LOG.getLocation(), "Unable to configure handler: " + logHandlerName, ex);
                }

            }
        }

        // This runs after all handlers exist, because it searches handlers for an ASCIILogHandler.
        registerASCIILogs(propertiesFromJ2EE);
        // The shared static set is returned, not a copy.
        return readers;
    }

    /**
     * Registers the names of files that should be considered ASCII logs
     * with the first configured ASCIILogHandler.
     */
    public void registerASCIILogs(Properties propertiesFromJ2EE) {

        ASCIILogFileProperties asciiLogFileProperties = new ASCIILogFileProperties(propertiesFromJ2EE);
        List logFiles = asciiLogFileProperties.getASCIILogFiles();

        if (logFiles.isEmpty()) {
            // no Ascii logs to register
            return;
        }

        // handlers is a HashSet, so when several ASCIILogHandlers exist, which one is picked is
        // not defined.
        ASCIILogHandler alh = null;
        for (Iterator handlerIter = handlers.iterator(); handlerIter.hasNext();) {
            LogListener listener = (LogListener)handlerIter.next();
            if (listener instanceof ASCIILogHandler) {
                alh = (ASCIILogHandler) listener;
                break;
            }
        }

        TRACE.traceInfo("Registering ASCII logs: " + logFiles.toString());

        if (alh != null) {
            for (Iterator iter = logFiles.iterator(); iter.hasNext();) {
                String fileName = (String)iter.next();
                TRACE.traceDebug("ASCII path registering: log " + fileName);
                ReadableLog fileLog = new ReadableLog(fileName);
                fileLog.setFormatter(new TraceFormatter());
                LogRegistrationResult result = alh.registerLogMBean(fileLog);
                TRACE.traceDebug("ASCII path registration result: " + result.toString());
            }
        } else {
            LOG.logWarning("No handler found to register ASCII-type logs: " + logFiles.toString());
        }

    }
}
