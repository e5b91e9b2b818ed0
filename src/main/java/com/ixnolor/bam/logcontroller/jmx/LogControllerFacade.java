package com.ixnolor.bam.logcontroller.jmx;

import com.sap.engine.frame.RuntimeProperties;
import com.sap.tc.logging.FormatterType;
import com.ixnolor.bam.application.LogAttributeDescriptor;
import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.jmx.connector.LVServer;
import com.ixnolor.bam.logcontroller.DownloadSpecs;
import com.ixnolor.bam.logcontroller.InvalidLogQuerySessionException;
import com.ixnolor.bam.logcontroller.LogInfo;
import com.ixnolor.bam.logcontroller.LogPropertyReader;
import com.ixnolor.bam.logcontroller.LogQueryBrowser;
import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogQuerySession;
import com.ixnolor.bam.logcontroller.LogRecordDefinition;
import com.ixnolor.bam.logcontroller.MetaDataOfReaders;
import com.ixnolor.bam.logcontroller.ReaderSettings;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.LVVersion;
import com.ixnolor.bam.util.LogTypeEnumeration;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.ReadLogRecordException;
import com.ixnolor.bam.util.Tracer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/** Implementation of the Facade for Log Visualizer */
public class LogControllerFacade implements LogControllerFacadeMBean {

    /** the version of the logviewer which consists of the logviewer version and the server version */
    private static final LVVersion VERSION = new LVVersion(2);
    private static final Logger LOG = new Logger(LogControllerFacade.class);
    private static final Tracer TRACE = new Tracer(LogControllerFacade.class);
    /**
     * Both maps are keyed by LogQuerySession and must be updated together; a session is live only
     * while it has a browser here.
     */
    private Map logQueries = new HashMap();
    private Map logQueryTimestamp = new HashMap(); // LogQuerySession->Long (ms)
    private long expiration;
    /**
     * 1000 ms * 60 s * 60 min * 12 h = 43200000 ms. This is measured from a session's last access,
     * not its creation.
     */
    public static final long DEFAULT_EXPIRATION = 43200000; // 60000(ms) * 60(m) * 12(h) = 1/2 day
    /**
     * Static, so IDs keep rising across all facades in the JVM rather than per instance.
     */
    private static long sessionIDCounter = 0; // counter for the session ids
    private String hostName;

    private LVServer server_;

    //some places where the readers and the handlers can be stored
    private Set availableReaders;
    private Set availableHandlers;
    /**
     * Holds exactly two entries, keyed by attribute name.
     */
    private static final Map mPOSSIBLE_VALUES = new HashMap(2);

    static {
        // Offered in this order as the possible values of the Severity attribute.
        String[] severityNames = { "Debug", "Info", "Warning", "Error", "Fatal", "None" };
        mPOSSIBLE_VALUES.put("Severity", severityNames);
        mPOSSIBLE_VALUES.put("FormatterType", FormatterType.ALLTYPES.toArray(new FormatterType[0]));
    }

    /** Constructor
     * @param server
     */
    public LogControllerFacade(LVServer server) {
        this(server, LogControllerFacade.DEFAULT_EXPIRATION);
    }

    /** Constructor
     * @param server
     * @param expiration
     */
    public LogControllerFacade(LVServer server, long expiration) {
        server_ = server;
        InetAddress localAddress = null;

        // The facade cannot be constructed without a resolvable local host; the failure is logged
        // and rethrown as a runtime exception.
        try {
            localAddress = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            LOG.logException(e);

            throw new BAMRuntimeException(LOG.getLocation(), "Hostname could not be resolved!", e);
        }

        hostName = localAddress.getHostName();

        String version = RuntimeProperties.get(10);

        if (version == null) {
            version = "";
        }

        // VERSION is static, so each construction overwrites SERVER_VERSION for every instance. A
        // null runtime value is stored as "" so the attribute is always present.
        VERSION.putAttribute("SERVER_VERSION", version);
        this.expiration = expiration;
    }

    /** Getter
     * @return
     * @see com.ixnolor.bam.logcontroller.jmx.LogControllerFacadeMBean#getVersion()
     */
    public LVVersion getVersion() {
        return VERSION;
    }

    /** Returns a Set of LogInfos for the log MBeans on this cluster node
     * @return
     */
    public Set getLogInfos() {
        // Creates query expression string
        // Looks like:
        // *:SAP_J2EEClusterNode=3,j2eeType=<LVLOG_TYPE>,*
        // = all MBeans on this node with the log j2eeType.
        int clusterNodeID = getClusterNodeID();

        // For node 3 this gives "*:SAP_J2EEClusterNode=3,j2eeType=<LVLOG_TYPE>,*". Node 0 maps to
        // the quoted empty value "", because an unquoted empty value is not allowed in an
        // ObjectName.
        String pattern = new StringBuffer().append("*:SAP_J2EEClusterNode=").append(
                (clusterNodeID == 0) ? "\"\"" : Integer.toString(clusterNodeID)).append(",j2eeType=")
            .append(LogTypeEnumeration.LVLOG_TYPE.toString()).append(",*").toString();

        try {
            ObjectName objNamePattern = new ObjectName(pattern);

            return getLogInfosWithPattern(objNamePattern);
        } catch (MalformedObjectNameException ex) {
            LOG.logException(ex);

            return new HashSet();
        }
    }

    /**
     * MBeans that disappear or fail introspection between the query and the read are logged and
     * skipped. The result can therefore be smaller than the number of matches.
     */
    private Set getLogInfosWithPattern(ObjectName objNamePattern) {
        Set logInfos = new HashSet();
        Set objNames = server_.getMBeanServer().queryNames(objNamePattern, null);
        Iterator iter = objNames.iterator();

        while (iter.hasNext()) {
            ObjectName objName = (ObjectName)iter.next();

            try {
                LogInfo logInfo = getLogInfo(objName);
                logInfos.add(logInfo);
            } catch (InstanceNotFoundException ex) {
                LOG.logException(ex);
            } catch (IntrospectionException ex) {
                LOG.logException(ex);
            } catch (ReflectionException ex) {
                LOG.logException(ex);
            }
        }

        return logInfos;
    }

    /** Returns the log attribute descriptors for this ObjectName.
     *
     * @param name
     * @return
     * @throws InstanceNotFoundException
     * @throws IntrospectionException
     * @throws ReflectionException
     * @throws MBeanException
     * @throws AttributeNotFoundException
     */
    private Set getAttributeDescriptors(ObjectName name) throws InstanceNotFoundException, IntrospectionException,
        ReflectionException, MBeanException, AttributeNotFoundException {
        Set attributeDescriptors = new HashSet();
        MBeanServer server = server_.getMBeanServer();

        MBeanAttributeInfo[] attributeInfos = server.getMBeanInfo(name).getAttributes();

        // AttributeDescriptions must be a Map keyed by attribute name. An attribute missing from
        // it gets a null description.
        Map attributeDescriptions = (Map)server.getAttribute(name, "AttributeDescriptions");

        for (int i = 0; i < attributeInfos.length; i++) {
            String description = (String)attributeDescriptions.get(attributeInfos[i].getName());

            LogAttributeDescriptor attribute = new LogAttributeDescriptor(attributeInfos[i].getName(),
                    attributeInfos[i].getType(), description, attributeInfos[i].isWritable());

            // Only Severity and FormatterType have fixed value lists. They are exposed as
            // unmodifiable views over the shared static arrays.
            Object[] possibleValues = (Object[])mPOSSIBLE_VALUES.get(attributeInfos[i].getName());

            if (possibleValues != null) {
                attribute.setPossibleValues(Collections.unmodifiableList(Arrays.asList(possibleValues)));
            }

            attributeDescriptors.add(attribute);
        }

        return attributeDescriptors;
    }

    /** Builds a  LogInfo from the object name
     * @param objName
     * @return
     * @throws InstanceNotFoundException
     * @throws IntrospectionException
     * @throws ReflectionException
     */
    public LogInfo getLogInfo(ObjectName objName)
        throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        // Uses the name the MBean server reports for the instance; throws
        // InstanceNotFoundException if it is gone.
        final ObjectName name = server_.getMBeanServer().getObjectInstance(objName).getObjectName();
        LogInfo logInfo = new LogInfo(name, getHostName(), this.getClusterNodeName(), server_.getMBeanServerID());
        // Reader metadata is rebuilt from the reader settings for every LogInfo.
        logInfo.setMetaDataOfReaders(getMetaDataOfReaders());

        MBeanInfo mbeanInfo = server_.getMBeanServer().getMBeanInfo(objName);
        MBeanAttributeInfo[] attributeInfos = mbeanInfo.getAttributes();

        for (int i = 0; i < attributeInfos.length; i++) {
            Object value;

            try {
                value = server_.getMBeanServer().getAttribute(objName, attributeInfos[i].getName());
                logInfo.putAttribute(attributeInfos[i].getName(), value);

                // The descriptors depend only on objName, so every successful pass sets the same
                // set again. If the MBean has no attributes, or every attribute read fails, no
                // descriptors are set.
                Set attrDescriptors = getAttributeDescriptors(objName);
                logInfo.setAttributeDescriptors(attrDescriptors);
            } catch (MBeanException ex) {
                LOG.logException(ex);
            } catch (AttributeNotFoundException ex) {
                LOG.logException(ex);
            }
        }

        return logInfo;
    }

    /** Creates a List of Log Info for a given list of ObjectNames
     * @param objNames
     * @return
     * @throws InstanceNotFoundException
     * @throws IntrospectionException
     * @throws ReflectionException
     */
    public List getLogInfos(List objNames)
        throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        // Unlike getLogInfosWithPattern, the first failing ObjectName aborts the whole list.
        List logInfos = new ArrayList();
        Iterator itr = objNames.iterator();

        while (itr.hasNext()) {
            ObjectName objName = (ObjectName)itr.next();
            LogInfo logInfo = getLogInfo(objName);
            logInfos.add(logInfo);
        }

        return logInfos;
    }

    /** Creates an LogQuerySession with an unique sessionID
     * @return LogQuerySession
     */
    private static synchronized LogQuerySession createLogQuerySession() {
        // Post-increment, so the first session ID is 0.
        return new LogQuerySession(sessionIDCounter++);
    }

    /** Frees disposable LogQueryBrowsers and LogQuerySessions */
    private void cleanupLogQueries() {
        // Expired sessions are collected first and removed afterwards, because removing from
        // logQueryTimestamp while iterating its key set would throw
        // ConcurrentModificationException.
        Set cleanupQueries = new HashSet(); // LogQuerySession
        Iterator iter = logQueryTimestamp.keySet().iterator();

        // Gets session to cleanup
        while (iter.hasNext()) {
            LogQuerySession session = (LogQuerySession)iter.next();
            long timestamp = ((Long)logQueryTimestamp.get(session)).longValue();

            // The comparison is strict, so a session idle for exactly the expiration time
            // survives. Sessions are only swept when a new session is created, so an idle one can
            // outlive its expiration until then.
            if ((System.currentTimeMillis() - timestamp) > expiration) {
                cleanupQueries.add(session);
            }
        }

        // Cleanup sessions
        iter = cleanupQueries.iterator();

        while (iter.hasNext()) {
            LogQuerySession session = (LogQuerySession)iter.next();
            logQueryTimestamp.remove(session);
            ((LogQueryBrowser)logQueries.remove(session)).closeBrowser();
            TRACE.traceInfo("Removed session: " + session.getSessionID());
        }
    }

    /** Updates the LogQuerySession timestamp
     * @param session
     */
    private void updateTimestamp(LogQuerySession session) {
        logQueryTimestamp.put(session, Long.valueOf(System.currentTimeMillis()));
    }

    /** Returns the ID of the cluster node where LogController is running
     * @return cluster node ID
     */
    public int getClusterNodeID() {
        return server_.getClusterNodeID();
    }

    /** Returns the name of the cluster node where LogController is running
     * @return Cluster Node Name
     */
    public String getClusterNodeName() {
        return server_.getClusterNodeName();
    }

    /** Creates a LogQuerySession with the specified LogDescriptor list and LogQueryExpression
     * @param logDescriptors
     * @param logQueryExpression
     * @return LogQuerySession
     */
    public synchronized LogQuerySession createLogQuerySession(List logDescriptors, LogQueryExpression logQueryExpression,
        DownloadSpecs downloadSpecs) {
        try {
            // Only this method sweeps expired sessions, before a new one is registered.
            cleanupLogQueries();

            List someBAMLogReaders = new ArrayList();

            // Gets a reader for each log descriptor
            for (int i = 0; i < logDescriptors.size(); i++) {
                LogDescriptor logDescr = (LogDescriptor)logDescriptors.get(i);
                // All readers are obtained before a session ID is taken, so a failing descriptor
                // uses up no ID and registers nothing.
                someBAMLogReaders.add(LogPropertyReader.getBAMLogReader(logDescr));
            }

            LogQuerySession session = createLogQuerySession();

            // Creates browser
            LogQueryBrowser logQuery = new LogQueryBrowser(logQueryExpression, someBAMLogReaders, downloadSpecs);
            logQueries.put(session, logQuery);
            TRACE.traceInfo("Created session: " + session.getSessionID());
            // The timestamp entry is what makes the session visible to cleanupLogQueries; a
            // browser without it is never expired.
            updateTimestamp(session);

            return session;
        } catch (RuntimeException ex) {
            LOG.logException(ex);
            throw ex;
        }
    }

    /** Closes the browser belonging to this session
     * @param session
     */
    public synchronized void closeLogQuerySession(LogQuerySession session) throws InvalidLogQuerySessionException {
        TRACE.traceInfo("Closing session: " + session.getSessionID());
        // The timestamp is dropped before the lookup, so an unknown session still throws but
        // leaves no timestamp behind. The browser stays in logQueries until closeBrowser returns.
        logQueryTimestamp.remove(session);

        LogQueryBrowser logQuery = (LogQueryBrowser)logQueries.get(session);

        if (logQuery == null) {
            throw new InvalidLogQuerySessionException(LOG.getLocation(),
                "INVALID_QUERY_SESSION", new Object[] { Long.valueOf(session.getSessionID()) });
        }

        logQuery.closeBrowser();
        logQueries.remove(session);
    }

    /** Returns the active LogQueryExpression for the specified LogQuerySession
     * @param session
     * @return LogQueryExpression
     * @throws InvalidLogQuerySessionException
     */
    public LogQueryExpression getLogQueryExpression(LogQuerySession session) throws InvalidLogQuerySessionException {
        LogQueryBrowser logQuery = updateLogQuerySession(session);

        return logQuery.getLogQueryExpression();
    }

    /** Returns the active LogRecordDefinitions for the specified LogQuerySession
     * @param session
     * @return LogRecordDefinition
     * @throws InvalidLogQuerySessionException
     */
    public LogRecordDefinition getLogRecordDefinition(LogQuerySession session)
        throws InvalidLogQuerySessionException {
        LogQueryBrowser logQuery = updateLogQuerySession(session);

        return logQuery.getLogRecordDefinition();
    }

    /** Retrieves the next <code>count</code> LogRecords of the log based on the specified LogQuerySession
     * @param session
     * @param numRecords
     * @return LogQueryResultset */
    public LogQueryResultset getNext(LogQuerySession session, int numRecords)
        throws InvalidLogQuerySessionException, ReadLogRecordException {
        LogQueryBrowser logQuery = updateLogQuerySession(session);

        return logQuery.getNext(numRecords);
    }

    /** Retrieves the oldest <code>count</code> LogRecords of the log based on the specified LogQuerySession
     * @param session
     * @param numRecords
     * @return LogQueryResultset
     * @throws InvalidLogQuerySessionException
     */
    public LogQueryResultset getOldest(LogQuerySession session, int numRecords)
        throws InvalidLogQuerySessionException, ReadLogRecordException {
        LogQueryBrowser logQuery = updateLogQuerySession(session);

        return logQuery.getOldest(numRecords);
    }

    /** Retrieves the previous <code>count</code> LogRecords of the log based on the specified LogQuerySession
     * @param session
     * @param numRecords
     * @return LogQueryResultset */
    public LogQueryResultset getPrevious(LogQuerySession session, int numRecords)
        throws InvalidLogQuerySessionException, ReadLogRecordException {
        LogQueryBrowser logQuery = updateLogQuerySession(session);

        return logQuery.getPrevious(numRecords);
    }

    /** Retrieves the latest <code>count</code> LogRecords of the log based on the specified LogQuerySession
     * @param session Log Query Session
     * @param numRecords Number of records to retrieve
     * @return LogQueryResultset
     * @throws InvalidLogQuerySessionException
     */
    public LogQueryResultset getLatest(LogQuerySession session, int numRecords)
        throws InvalidLogQuerySessionException, ReadLogRecordException {
        LogQueryBrowser logQuery = updateLogQuerySession(session);

        return logQuery.getLatest(numRecords);
    }

    /** Updates session and returns assigned browser
     * @param session
     * @return LogQueryBrowser
     * @throws InvalidLogQuerySessionException
     */
    private synchronized LogQueryBrowser updateLogQuerySession(LogQuerySession session)
        throws InvalidLogQuerySessionException {
        // An unknown or already expired session causes an exception carrying its ID.
        LogQueryBrowser logQuery = (LogQueryBrowser)logQueries.get(session);

        if (logQuery == null) {
            throw new InvalidLogQuerySessionException(LOG.getLocation(),
                "INVALID_QUERY_SESSION", new Object[] { Long.valueOf(session.getSessionID()) });
        }

        // Every successful access refreshes the timestamp, so a session in active use never
        // expires.
        updateTimestamp(session);

        return logQuery;
    }

    /** Returns the metadata of all configured readers
     * @return MetaDataOfReaders
     * @see com.ixnolor.bam.logcontroller.jmx.LogControllerFacadeMBean#getMetaDataOfReaders()
     */
    public MetaDataOfReaders getMetaDataOfReaders() {
        LogRecordDefinition logRecordDefinition;

        MetaDataOfReaders metaDataOfReaders = new MetaDataOfReaders();

        try {
            // An IOException while reading reader settings aborts the whole call as a
            // BAMRuntimeException.
            Collection readers = ReaderSettings.getReaderSettings().getReaderIDs();
            Iterator iter = readers.iterator();

            while (iter.hasNext()) {
                String readerID = (String)iter.next();
                LogPropertyReader lpr = new LogPropertyReader(readerID);
                logRecordDefinition = lpr.getLogRecordDefinition();

                // inserts the readerID and the LogRecordDefinition
                metaDataOfReaders.add(readerID, logRecordDefinition);
            }
        } catch (IOException flEx) {
            throw new BAMRuntimeException(LOG.getLocation(), flEx);
        }

        // Null until setHandlersAndReaders has been called.
        metaDataOfReaders.setAvailableReaders(availableReaders);

        return metaDataOfReaders;
    }

    /** the readers and the handlers on the server **/
    public void setHandlersAndReaders(Set handlers, Set readers) {
        // Both sets are stored by reference, so later changes by the caller are visible here.
        availableHandlers = handlers;
        availableReaders = readers;
    }

    /** Returns a set with the current available handlers
     * @return Set the handlers
     */
    public Set getAvailableHandlers() {
        return availableHandlers;
    }

    /** Stopping the current Session
     * @param session - the current Session
     */
    public void stopRunning(LogQuerySession session) throws InvalidLogQuerySessionException {
        // Stopping also counts as access and refreshes the session timestamp.
        LogQueryBrowser logQuery = updateLogQuerySession(session);
        logQuery.stopRunning();
    }

    /** Returns the hostName.
     * @return String
     */
    public String getHostName() {
        return hostName;
    }

    /** Sets the hostName.
     * @param hostname The hostName to set
     */
    public void setHostName(String hostname) {
        // Replaces the resolved name for all LogInfos built afterwards.
        hostName = hostname;
    }
}
