package com.ixnolor.bam.logcontroller.jmx;

import com.ixnolor.bam.logcontroller.DownloadSpecs;
import com.ixnolor.bam.logcontroller.InvalidLogQuerySessionException;
import com.ixnolor.bam.logcontroller.LogInfo;
import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogQuerySession;
import com.ixnolor.bam.logcontroller.LogRecordDefinition;
import com.ixnolor.bam.logcontroller.MetaDataOfReaders;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.util.LVVersion;
import com.ixnolor.bam.util.ReadLogRecordException;

import java.util.List;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/** ability to invoke methods on Log Controller */
public interface LogControllerFacadeMBean {

    /** Returns the Version of this Implementation
     * @return Version
     */
    LVVersion getVersion();

    /** Returns the LogInfos of all logs on this cluster node
     * @return
     */
    Set getLogInfos();

    /** Creates a List of Log Info for a given list of ObjectNames
     * @param objNames
     * @return
     * @throws InstanceNotFoundException
     * @throws IntrospectionException
     * @throws ReflectionException
     */
    List getLogInfos(List objNames) throws InstanceNotFoundException, IntrospectionException, ReflectionException;

    /** Builds a LogInfo from the object name
     * @param objName
     * @return
     * @throws InstanceNotFoundException
     * @throws IntrospectionException
     * @throws ReflectionException
     */
    LogInfo getLogInfo(ObjectName objName)
        throws InstanceNotFoundException, IntrospectionException, ReflectionException;

    /** Returns the ID of the cluster node where LogController is running
     * @return int
     */
    int getClusterNodeID();

    /** Returns the name of the cluster node where LogController is running
     * @return String
     */
    String getClusterNodeName();

    /** Creates a LogQuerySession with the specified LogDescriptor list and LogQueryExpression
     * @param logDescrList
     * @param logQueryExpression
     * @return LogQuerySession
     */
    LogQuerySession createLogQuerySession(List logDescrList, LogQueryExpression logQueryExpression,
        DownloadSpecs download);

    /** Returns the active LogQueryExpression for the specified LogQuerySession
     * @param logQuerySession
     * @return LogQueryExpression
     * @throws InvalidLogQuerySessionException
     */
    LogQueryExpression getLogQueryExpression(LogQuerySession logQuerySession) throws InvalidLogQuerySessionException;

    /** Retrieves the next <code>count</code> LogRecords of the log
     * based on the specified LogQuerySession
     * @param logQuerySession
     * @param count
     * @return LogQueryResultset */
    LogQueryResultset getNext(LogQuerySession logQuerySession, int count)
        throws InvalidLogQuerySessionException, ReadLogRecordException;

    /** Retrieves the previous <code>count</code> LogRecords of the log
     * based on the specified LogQuerySession
     * @param logQuerySession
     * @param count
     * @return LogQueryResultset */
    LogQueryResultset getPrevious(LogQuerySession logQuerySession, int count)
        throws InvalidLogQuerySessionException, ReadLogRecordException;

    /** Retrieves the oldest <code>count</code> LogRecords of the log
     * based on the specified LogQuerySession
     * @param logQuerySession
     * @param count
     * @return LogQueryResultset
     */
    LogQueryResultset getOldest(LogQuerySession logQuerySession, int count)
        throws InvalidLogQuerySessionException, ReadLogRecordException;

    /** Retrieves the latest <code>count</code> LogRecords of the log
     * based on the specified LogQuerySession
     * @param logQuerySession
     * @param count
     * @return LogQueryResultset
     */
    LogQueryResultset getLatest(LogQuerySession logQuerySession, int count)
        throws InvalidLogQuerySessionException, ReadLogRecordException;

    /** Returns the active LogRecordDefinitions for the specified LogQuerySession
     * @param logQuerySession
     * @return LogRecordDefinition
     * @throws InvalidLogQuerySessionException
     */
    LogRecordDefinition getLogRecordDefinition(LogQuerySession logQuerySession)
        throws InvalidLogQuerySessionException;

    /** retrieves the meta data of all readers */
    MetaDataOfReaders getMetaDataOfReaders();

    /**
     * Stores the current handlers and readers in their containers
     * @param handlers - the current handlers
     * @param readers - the current readers
     */
    void setHandlersAndReaders(Set handlers, Set readers);

    /**
     * Returns the current available handlers
     * @return Set the handlers
     */
    Set getAvailableHandlers();

    /**
     * Stopping the current Session
     * @param logQuerySession the current QuerySession
     */
    void stopRunning(LogQuerySession logQuerySession) throws InvalidLogQuerySessionException;

    /** Gets the name of the host we are running on
     * @return String
     */
    String getHostName();

    /** Sets the name of the host we are running on
     * @param hostname
     */
    void setHostName(String hostname);

    /**Frees disposable LogQueryBrowser
     * @param logQuerySession
     * @throws InvalidLogQuerySessionException
     */
    void closeLogQuerySession(LogQuerySession logQuerySession) throws InvalidLogQuerySessionException;
}
