/*
 * Reads records one at a time from a read-only log of the logging library and turns each into this
 * package's LogRecord. Each LogRecord is a list of MonitoredData, built by matching attributes
 * supplied by a subclass against the LogRecordDefinition that init loads for the log type. Every
 * read method wraps one library call in an anonymous LogRecordReader. Its readAndConvertRecords
 * clears earlier exceptions, fetches, converts, and turns any failure into a recorded
 * LogDataSourceException plus a fatal flag. init must run before any read, since it sets
 * readableLog and the definition. A static set tracks the readable logs created here so they can
 * be closed later.
 */
package com.ixnolor.bam.logcontroller;

import com.sap.localization.LocalizableTextFormatter;
import com.sap.localization.LocalizationException;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.FormatterType;
import com.sap.tc.logging.Severity;
import com.sap.tc.logging.interfaces.IFileLog;
import com.sap.tc.logging.interfaces.ILog;
import com.sap.tc.logging.interfaces.ILoggingResultSet;
import com.sap.tc.logging.interfaces.IObjectInfo;
import com.sap.tc.logging.interfaces.IReadableLog;
import com.sap.tc.logging.reader.ReadableLog;
import com.ixnolor.bam.application.LogId;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.LogDataSourceException;
import com.ixnolor.bam.util.LogViewerResourceAccessor;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.ReadLogRecordException;
import com.ixnolor.bam.util.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Subclasses supply only createLogAttributes; all state below is per instance except the static
 * time zone, locale, resource accessor and readable-log set, which every reader shares.
 */
public abstract class AbstractBAMLogReader implements BAMLogReader
{

    private final static Logger LOG = new Logger(AbstractBAMLogReader.class);
    private final static Tracer TRACE = new Tracer(AbstractBAMLogReader.class);

    /**
     * Used only to localize the init error message; both are fixed at class load from the JVM
     * defaults.
     */
    private static TimeZone userTimeZone = TimeZone.getDefault();
    private static Locale userLocale = Locale.getDefault();
    private static LogViewerResourceAccessor resourceAccessor = LogViewerResourceAccessor.getInstance();

    /**
     * Passed as the record count to every direct library read, including the plain fallback reads
     * of the match methods; the fast match calls do not take a count.
     */
    protected final static int numRec = 1;                  //How many records does the BAMLogCOntroller read?

    /**
     * Matched against the end of the failing exception's fully qualified class name, so any class
     * with this simple name in any package triggers the reread of the oldest record.
     */
    static final String READROTATIONFILEEXCEPTION = "ReadRotatingFilesException";

    protected LogId mLogID;

    /**
     * Set by init and replaced in clones; many methods cast it to IFileLog, ILog or IObjectInfo,
     * so the object must implement those too or a ClassCastException follows.
     */
    protected IReadableLog readableLog;						// a read-only interface
    protected LogRecordDefinition logRecordDefinition;

    // store the used log's type
    private String mLogType;

    // exception handling
    private List exceptions = new ArrayList();
    /**
     * Mirrors the newest entry in exceptions; addException casts its argument to Exception, so a
     * Throwable that is not an Exception fails there after being added to the list.
     */
    private Exception lastException = null;					// saves the last exception that occured
    /**
     * Set by any failed read and kept across later successful reads; only init and resetExceptions
     * clear it, clearExceptions does not.
     */
    boolean fatalException = false;

    // fast search capable?
    boolean isFastSearchEnabled = true;
    /**
     * Makes the reflective check in LogRecordReaderMatch run once per reader; clones from
     * createBAMLogReader copy both fast search flags as they stand.
     */
    boolean checkedForFastSearchAvailability = false;

    /**
     * Shared by all readers; createReadableLog adds to it, closeLog removes from it, while
     * closeReadableLog closes matching entries but leaves them in the set.
     */
    private static Set readableLogs = new HashSet();


    /**
     * Gets an instance.
     */
    public AbstractBAMLogReader()
    {
    }

    /**
     * This saves the Logtype.
     * @param logType
     * @param readableLog
     */
    public void init(String logType, IReadableLog readableLog)
    {
        // Only the fatal flag is reset here, not the exception list; the next read clears the list
        // anyway.
        this.readableLog = readableLog;
        fatalException = false;
        mLogType = logType;
        // The definition is looked up by log type; a null result is a hard error because createMD
        // and every LogRecord depend on it.
        LogPropertyReader lpr = new LogPropertyReader(logType);

        logRecordDefinition = lpr.getLogRecordDefinition();
        if (logRecordDefinition == null)
        {
            // The throw inside the try only builds the localized message and is not caught by the
            // handler below; if localization itself fails, an English message is thrown instead.
            try
            {
                throw new IllegalStateException(LocalizableTextFormatter.formatString(resourceAccessor,
                                                                                      "LOG_RECORD_DEFINITION_IS_NULL",
                                                                                      new Object[]{logType},
                                                                                      userLocale,
                                                                                      userTimeZone));
            }
            catch (LocalizationException le)
            {
                throw new IllegalStateException("The LogRecordDefinition is null for " + logType + ".");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#resetExceptions()
     */
    public void resetExceptions()
    {
        // Replaces the list instead of clearing it, so a list returned earlier by
        // getExceptionsDuringReading keeps its contents; unlike clearExceptions it also drops the
        // fatal flag.
        exceptions = new ArrayList();
        lastException = null;
        fatalException = false;
    }

    public void clearExceptions()
    {
        // Called at the start of every read so the list describes only the latest read; it clears
        // in place, so a list obtained earlier is emptied as well.
        exceptions.clear();
        lastException = null;
    }

    /**
     * get instance of LogRecordDefinition for read-only access
     */
    public LogRecordDefinition getLogRecordDefinition()
    {
        return logRecordDefinition;
    }
    
    /**
     * Has this log had any exceptions when trying to read in LogRecords?
     */
    public boolean hadExceptionsDuringReading()
    {
        if (exceptions != null && exceptions.size() > 0)
            return true;
        return false;
    }
    
    /**
     * Return the exceptions that occured when doing the last read.
     */
    public List getExceptionsDuringReading()
    {
        // Returns the live list, not a copy, so its contents change with the next read.
        return exceptions;
    }
    
    /**
     * Add an exception that occured.
     * @param e
     */
    public void addException(Throwable e)
    {
        exceptions.add(e);
        lastException = (Exception) e;
    }

    /**
     * This method creates logRecords from a list of messageRecords
     * 
     * @param records
     * @return A list containing a readable representation of the logRecords.
     */
    protected List createLogRecords(ILoggingResultSet records) throws ReadLogRecordException
    {
        // An invalid result set means the library read failed. If the failure is the
        // rotating-files exception, the oldest record is reread and converted instead. Either way
        // the original exception is recorded and the reader marked fatal.
        if (!records.isValid())
        {
           Exception ex = records.getException();

           // Check for exception caused by rotating read error
           if (ex.getClass().getName().endsWith("." + READROTATIONFILEEXCEPTION)) 
           {
              records = handleRotatingReadException(records);
           }
           
            handleDataSourceException(ex);
            fatalException = true;
        }

        List someLogRecords = new ArrayList();
        // Each library record becomes one LogRecord whose data follows the definition; an empty
        // result set gives an empty list, never null.
        for (int i = 0; i < records.getSize(); i++)
        {
            List md = createMD((com.sap.tc.logging.LogRecord) records.getResults().get(i));
            someLogRecords.add(new LogRecord(md, getLogRecordDefinition()));
        }
        return someLogRecords;
    }

    /**
     * Reading with previous call of getNextMatch
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getNextMatch(java.lang.String[])
     */
    public List getNextMatch(final String[] match)
    {
        // With fast search on, the library finds the next record matching the strings; if the
        // capability check turned fast search off, a plain next-record read runs and the match
        // strings are ignored.
        LogRecordReaderMatch lr = new LogRecordReaderMatch(match)
        {
            public ILoggingResultSet doRead() throws Exception
            {
                return readableLog.readNextMsgRecords(numRec);
            }

            public ILoggingResultSet doReadMatch() throws Exception
            {
                // read next matching log records
                return readableLog.getNextMatch(theMatchStrings, true);
            }
        };
        return lr.readAndConvertRecords();
    }

    /**
     * Reading with previous call of getPreviousMatch
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getPreviousMatch(java.lang.String[])
     */
    public List getPreviousMatch(final String[] match)
    {
        // Mirrors getNextMatch in the backward direction, with the same fallback to a plain
        // previous-record read when fast search is off.
        LogRecordReaderMatch lr = new LogRecordReaderMatch(match)
        {
            public ILoggingResultSet doRead() throws Exception
            {
                return readableLog.readPrevMsgRecords(numRec);
            }

            public ILoggingResultSet doReadMatch() throws Exception
            {
                // read previous matching log records
                return readableLog.getPreviousMatch(theMatchStrings, true);
            }

        };

        return lr.readAndConvertRecords();
    }

    /**
     * Reading the oldest record.
     * @return list with oldest log record or empty
     */
    public List readOldest()
    {
        // Like the other read methods, doRead names one library call while readAndConvertRecords
        // supplies the conversion and exception bookkeeping.
        LogRecordReader lr = new LogRecordReader()
        {
            public ILoggingResultSet doRead() throws Exception
            {
                return readableLog.readOldestMsgRecords(numRec);
            }
        };
        return lr.readAndConvertRecords();
    }

    /**
     * @return list with latest log record or empty
     */
    public List readLatest()
    {
        LogRecordReader lr = new LogRecordReader()
        {
            public ILoggingResultSet doRead() throws Exception
            {
                return readableLog.readLatestMsgRecords(numRec);
            }
        };
        return lr.readAndConvertRecords();
    }

    /**
     * @return list with next log record or empty
     */
    public List readNext()
    {
        LogRecordReader lr = new LogRecordReader()
        {
            public ILoggingResultSet doRead() throws Exception
            {
                return readableLog.readNextMsgRecords(numRec);
            }

        };
        return lr.readAndConvertRecords();
    }

    /**
     * @return list with previous log record or empty
     */
    public List readPrevious()
    {
        LogRecordReader lr = new LogRecordReader()
        {
            public ILoggingResultSet doRead() throws Exception
            {
                return readableLog.readPrevMsgRecords(numRec);
            }

        };
        return lr.readAndConvertRecords();
    }

    public LogId getLogId()
    {
        return mLogID;
    }

    void setLogId(LogId logId)
    {
        mLogID = logId;
    }

    /**
     * Get visible log name
     */
    public String getLogDisplayName()
    {
        // A null name becomes an empty string, so the warning messages that concatenate it stay
        // readable.
        if ((((IObjectInfo) readableLog).getName()) == null)
            return "";

        return ((IObjectInfo) readableLog).getName();
    }

    public String getLogName()
    {
        // The file pattern doubles as the log name for the data source of recorded exceptions, for
        // getDataSourceName and for matching in closeReadableLog.
        return (((IFileLog) readableLog).getPattern());
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getAbsoluteLogPattern()
     */
    public String getAbsoluteLogPattern()
    {
        // A null parent means the current directory. Example on Unix: parent null and pattern
        // logs/app.log give the canonical working directory, then /, then app.log.
        String logParent = (((IFileLog) readableLog).getParent()) ==
                           null ? "." :
                           (((IFileLog) readableLog).getParent());
        String dirname = "";
        try
        {
            // The canonical path resolves . and .. segments; if that I/O fails, the plain absolute
            // path is used after a warning.
            dirname = (new File(logParent)).getCanonicalPath();
        }
        catch (IOException exception)
        {
            LOG.logWarning("Problem while getting the absolute path for the log " +
                           readableLog + exception);
            dirname = (new File(logParent)).getAbsolutePath();
        }
        String pattern = ((IFileLog) readableLog).getPattern();
        // Cuts any directory part off the pattern at the last platform separator and then at the
        // last forward slash, so logs/app.log yields app.log on Windows as well; the directory
        // comes only from the parent.
        pattern = pattern.substring(pattern.lastIndexOf(File.separator) +
                                    1);
        pattern = pattern.substring(pattern.lastIndexOf("/") + 1);
        return dirname + File.separator +
               pattern;
    }

    /**
     * Get number of files for this log
     */
    public int getFileCount()
    {
        return (((IFileLog) readableLog).getCnt());
    }

    /**
     * Get file limit for this log
     */
    public int getFileLimit()
    {
        return (((IFileLog) readableLog).getLimit());
    }

    /**
     * Creates a read-only ReadableLog from the given readableLog
     *
     * @param   readableLog     	a read-only FileLog
     * @return  readableLog  	 	the new read-only copy of the FileLog
     */
    public static IReadableLog createReadableLog(IReadableLog readableLog)
    {
        // Registering the copy lets closeReadableLog reach it by pattern and closeLog remove it.
        IReadableLog rl = readableLog.createReadableLog();
        readableLogs.add(rl);
        return rl;
    }

    /**
     * Creates a read-only ReadableLog from the given FileLog
     *
     * @param   fileLog     	a read-only FileLog
     * @return  readableLog  	 	the new read-only copy of the FileLog
     */
    public static IReadableLog createReadableLog(FileLog fileLog)
    {
        IReadableLog rl = ReadableLog.createReadableLog(fileLog);
        readableLogs.add(rl);
        return rl;
    }

    /**
     * Closes every created ReadableLog whose pattern equals the name of the given FileLog.
     */
    public static void closeReadableLog(FileLog filelog)
    {
        // Compares each registered log's pattern with the file log's name by exact string
        // equality; only equal strings are closed.
        String fileLogName = filelog.getName();
        Iterator itr = readableLogs.iterator();
        while (itr.hasNext())
        {
            IReadableLog rl = (IReadableLog) itr.next();
            String readableLogPath = ((IFileLog) rl).getPattern();
            if (readableLogPath.equals(fileLogName))
            {
                TRACE.traceDebug("Invoking closeReadableLog: " +
                                 ((IObjectInfo) rl).getName());
                ((ILog) rl).close();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#createBAMLogReader(com.ixnolor.bam.application.LogId)
     */
    public BAMLogReader createBAMLogReader(LogId logId)
    {
        // super.clone makes a shallow copy, so the clone shares the same exception list and
        // definition objects. Only readableLog is replaced, with a new registered copy, before the
        // clone is bound to the given LogId.
        AbstractBAMLogReader copyAbstractBAMLogReader = null;
        try
        {
            copyAbstractBAMLogReader = (AbstractBAMLogReader) super.clone();
            copyAbstractBAMLogReader.readableLog = (ReadableLog) createReadableLog(this.readableLog);
        }
        catch (CloneNotSupportedException e)
        {
            LOG.logFatal("createBAMLogReader() Failed to copy FileLog: " +
                         e);
            // A clone failure is logged as fatal and rethrown as the unchecked
            // BAMRuntimeException.
            throw new BAMRuntimeException(LOG.getLocation(),
                                          "CLONE_NOT_CREATED",
                                          new Object[]{"AbstractBAMLogReader"},
                                          
                                          e);
        }
        copyAbstractBAMLogReader.setLogId(logId);
        return copyAbstractBAMLogReader;
    }


    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getFormatterType()
     */
    public FormatterType getFormatterType()
    {
        return ((ILog) readableLog).getFormatter().getFormatterType();
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getSeverity()
     */
    public String getSeverity()
    {
        return Severity.toString(((ILog) readableLog).getEffectiveSeverity());
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#setSeverity(java.lang.String)
     */
    public void setSeverity(String newSev)
    {
        // The name is upper-cased before parsing, so lower-case input is accepted; a null name
        // throws NullPointerException here.
        int newSevInt = Severity.parse(newSev.toUpperCase());
        ((ILog) readableLog).setEffectiveSeverity(newSevInt);
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getEncoding()
     */
    public String getEncoding()
    {
        return ((ILog) readableLog).getEncoding();
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#setEncoding(java.lang.String)
     */
    public void setEncoding(String newEnc)
    {
        ((ILog) readableLog).setEncoding(newEnc);
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getExceptionOfLastRead()
     */
    public Exception getExceptionOfLastRead()
    {
        return lastException;
    }

    /**
     * Maps one raw library record to LogAttribute values keyed by monitored data definition ID;
     * createMD looks up each definition's ID in this map.
     */
    protected abstract HashMap createLogAttributes(com.sap.tc.logging.LogRecord msgRecord);

    /**
     * Produces one MonitoredData per definition in the definition's order; a definition whose
     * attribute is missing or fails to convert is logged and skipped, so the list can be shorter
     * than the definition list.
     */
    protected List createMD(com.sap.tc.logging.LogRecord msgRecord)
    {
        List md = new ArrayList();
        HashMap la = createLogAttributes(msgRecord);
        MonitoredDataDefinition monitoredDataDefinition = null;
        ArrayList mdd;											// a duplicate copy of the MDDs


        // get all MDD-IDs
        mdd = new ArrayList(this.getLogRecordDefinition().getMonitoredDataDefinitions());

        for (Iterator itr = mdd.iterator(); itr.hasNext();)
        {
            try
            {
                // collect and process MDDs, convert raw data into proper data
                // objects according to (derived) MDDs
                monitoredDataDefinition = (MonitoredDataDefinition) itr.next();
                // A missing key returns null here, so getValue then throws and the Throwable
                // handler below skips this definition.
                LogAttribute logAttribute = (LogAttribute) la.get(monitoredDataDefinition.getMonitoredDataDefinitionID());
                MonitoredData monitoredData = new MonitoredData(logAttribute.getValue(), monitoredDataDefinition);
                md.add(monitoredData);
            }
            catch (MDDNotFoundException e)
            {
                LOG.logError("An monitored data definition could not be found. See exception after this!");
                LOG.logException(e);
            }
            catch (Throwable e)
            {
                // skip this attribute and log the problem
                String logrecord = (msgRecord != null) ?
                                   "Logging LogRecord=[msg=" +
                                   msgRecord.getMsgClear() +
                                   " ID=" +
                                   msgRecord.getId() +
                                   "]" : "Logging LogRecord is NULL! [BUG]";
                // The message carries file name, definition and record so the skipped attribute
                // can be found; the loop continues with the next definition.
                LOG.logError("Problem reading LogRecord" + " - ignoring. " +
                             "Logging exception in next error." +
                             "\nLog filename: " +
                             (((IFileLog) readableLog).getFileName() !=
                              null ?
                              ((IFileLog) readableLog).getFileName() :
                              "null") +
                             "MDD: [" +
                             monitoredDataDefinition +
                             "]" +
                             "LR: " +
                             logrecord);
                LOG.logException(e);
            }
        }
        return md;
    }

    /**
     * get the type of the used log
     */
    public String getLogType()
    {
        return this.mLogType;
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#hasFatalExceptions()
     */
    public boolean hasFatalExceptions()
    {
        return fatalException;
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#handleDataSourceNotFoundException(java.lang.Exception)
     */
    public void handleDataSourceNotFoundException(Exception ex)
    {
        // Both handlers wrap the cause in a LogDataSourceException tagged with the log pattern and
        // a message key, FILE_NOT_FOUND here and DATA_SOURCE_ERROR below, and record it through
        // addException so it also becomes lastException.
        String dataSource = getLogName();
        addException(new LogDataSourceException(LOG.getLocation(),
                                                "FILE_NOT_FOUND",
                                                ex,
                                                dataSource));
    }

    public void handleDataSourceException(Exception ex)
    {
        String dataSource = getLogName();
        addException(new LogDataSourceException(LOG.getLocation(),
                                                "DATA_SOURCE_ERROR",
                                                ex,
                                                dataSource));
    }

    /**
     * In case of a rotating files read error, reads the oldest record again.
     * @param  records currently read
     * @return ILoggingResultSet to be processed.
     */    
    protected ILoggingResultSet handleRotatingReadException(ILoggingResultSet records) throws ReadLogRecordException
    {
        // Discards the failed result set and reads again from the oldest record; any exception
        // from that reread, whatever its type, becomes a ReadLogRecordException carrying the
        // original as cause.
        try 
        {
           records = this.readableLog.readOldestMsgRecords(numRec);        
        } 
        catch (IllegalArgumentException e)
        {
            throw new ReadLogRecordException(LOG.getLocation(),
                                             e.toString(),
                                             e);
        }
        catch (FileNotFoundException e)
        {
            throw new ReadLogRecordException(LOG.getLocation(),
                                             e.toString(),
                                             e);
        }
        catch (IOException e)
        {
            throw new ReadLogRecordException(LOG.getLocation(),
                                             e.toString(),
                                             e);
        }
        catch (SecurityException e)
        {
            throw new ReadLogRecordException(LOG.getLocation(),
                                             e.toString(),
                                             e);
        }
        catch (NullPointerException e)
        {
            throw new ReadLogRecordException(LOG.getLocation(),
                                             e.toString(),
                                             e);
        }
        catch (Exception e)
        {
            throw new ReadLogRecordException(LOG.getLocation(),
                                             e.toString(),
                                             e);
        }

        return records;
            

    }
    
    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getDataSourceName()
     */
    public String getDataSourceName()
    {
        // The result is the local host name, a colon and the log pattern, for example
        // myhost:logs/app.log; an unresolvable local host is logged and rethrown unchecked.
        InetAddress localAddress = null;
        try
        {

            localAddress = InetAddress.getLocalHost();
        }
        catch (UnknownHostException e)
        {
            LOG.logException(e);
            throw new BAMRuntimeException(LOG.getLocation(),
                                          "UNRESOLVABLE_HOST_NAME",
                                          e);
        }
        String hostname = localAddress.getHostName();
        return hostname + ":" +
               getLogName();
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getNumberOfLogRecordsWritten()
     */
    public int getNumberOfLogRecordsWritten()
    {
        return ((ILog) readableLog).getNumberOfLogRecordsWritten();
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getLastModified()
     */
    public long getLastModified()
    {
        // Returns 0 when there is no readable log or reading the time fails; an IOException is
        // dropped silently, while any other Throwable is logged.
        try
        {
            if (getLog() != null)
            {
                return getLog().getLastModified();
            }

        }
        catch (IOException e)
        {

        }
        catch (Throwable thr)
        {
            LOG.logError("SAP Log Reader caught a problem: " +
                         thr.getMessage() +
                         "\nWill continue and log exception. Please contact SAP support for an updated logging parser!");
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#areLoggingAttributesEditable()
     */
    public boolean areLoggingAttributesEditable()
    {
        return readableLog.areLoggingAttributesEditable();
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#length()
     */
    public long length()
    {
        // On failure the exception joins the exception list without setting the fatal flag, and -1
        // is returned so callers can tell it apart from a real length.
        try
        {
            return ((IFileLog) readableLog).getFileLength();
        }
        catch (Exception e)
        {
            addException(e);
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see com.ixnolor.bam.logcontroller.BAMLogReader#getLog()
     */
    public IReadableLog getLog()
    {
        return readableLog;
    }

    /**
     * Closes the readable log and removes it from the shared set, so closeReadableLog will no
     * longer reach it.
     */
    public void closeLog()
    {
        ((ILog) readableLog).close();
        readableLogs.remove(readableLog);

    }

    /**
     * getRecords chooses the fast match call or the plain read from the outer reader's fast search
     * flag, which checkCompatibility settles before the first match read.
     */
    private abstract class LogRecordReaderMatch extends LogRecordReader
    {
        LogRecordReaderMatch(String[] match)
        {
            this.theMatchStrings = match;
        }

        // abstract member functions
        abstract ILoggingResultSet doReadMatch() throws Exception;

        // member variables
        String[] theMatchStrings;
        boolean caseSensitive;

        void checkCompatibility()
        {
            // Runs once per reader. Reflection looks for a public getPreviousMatch method that
            // takes a single String array, and fast search is turned off for this reader if there
            // is none.
            if (!AbstractBAMLogReader.this.checkedForFastSearchAvailability)
            {
                AbstractBAMLogReader.this.checkedForFastSearchAvailability = true;

                try
                {
                    Class[] params = { String[].class };
                    readableLog.getClass().getMethod("getPreviousMatch",
                                                     params);
                }
                catch (NoSuchMethodException e)
                {
                    LOG.logWarning("There is no getNextMatch method in " +
                                   "Logging. This could mean, that logging needs to be updated. " +
                                   "Turning off fast search.");
                    AbstractBAMLogReader.this.isFastSearchEnabled = false;
                }
            }
        }

        public ILoggingResultSet getRecords() throws Exception
        {
            if (AbstractBAMLogReader.this.isFastSearchEnabled)
            {
                return doReadMatch();
            }
            return doRead();
        }
    }

    /**
     * Template for one read. Subclasses give doRead and may override checkCompatibility and
     * getRecords, and readAndConvertRecords then runs the check, clears exceptions, fetches and
     * converts, in that order.
     */
    private abstract class LogRecordReader
    {
        abstract ILoggingResultSet doRead() throws Exception;

        void checkCompatibility()
        {
        }

        ILoggingResultSet getRecords() throws Exception
        {
            return doRead();
        }

        public List readAndConvertRecords()
        {

            // Runs before getRecords so the fast search flag is settled before it picks which
            // library call to make.
            checkCompatibility();
            AbstractBAMLogReader.this.clearExceptions();

            ILoggingResultSet someRecords = null;
            List resultLogRecords = null;
            // Each failure path logs a warning, records a LogDataSourceException and marks the
            // reader fatal. Only FileNotFoundException gets the FILE_NOT_FOUND key, so it must
            // stay caught before IOException, just as every subclass handler must precede its
            // supertype.
            try
            {
                someRecords = getRecords();
                resultLogRecords = createLogRecords(someRecords);
            }
            catch (ReadLogRecordException e)
            {
                LOG.logWarning("There was a problem reading log records in '" +
                               getLogDisplayName() +
                               "' exception: " +
                               e);
                handleDataSourceException(e);
                fatalException = true;
            }
            catch (IllegalArgumentException e)
            {
                LOG.logWarning("There was a problem reading '" +
                               getLogDisplayName() +
                               "' [IA] exception: " +
                               e);
                handleDataSourceException(e);
                fatalException = true;
            }
            catch (FileNotFoundException e)
            {
                LOG.logWarning("There was a problem reading '" +
                               getLogDisplayName() +
                               "' [FNF] exception: " +
                               e);
                handleDataSourceNotFoundException(e);
                fatalException = true;
            }
            catch (IOException e)
            {
                LOG.logWarning("There was a problem reading '" +
                               getLogDisplayName() +
                               "' [IO] exception: " +
                               e);
                handleDataSourceException(e);
                fatalException = true;
            }
            catch (SecurityException e)
            {
                LOG.logWarning("There was a problem reading '" +
                               getLogDisplayName() +
                               "' [S] exception: " +
                               e);
                handleDataSourceException(e);
                fatalException = true;
            }
            catch (NullPointerException e)
            {
                LOG.logWarning("There was a problem reading '" +
                               getLogDisplayName() +
                               "' [NP] exception: " +
                               e);
                handleDataSourceException(e);
                fatalException = true;
            }
            catch (Exception e)
            {
                LOG.logWarning("There was a problem reading '" +
                               getLogDisplayName() +
                               "' [Exss] exception: " +
                               e);
                handleDataSourceException(e);
                fatalException = true;
            }

            // After any failure the result is still null and is replaced by an empty list, so
            // callers always get a list and must use hasFatalExceptions or the exception list to
            // tell a failure from an empty log.
            if (resultLogRecords == null)
            {
                LOG.logWarning("No log records could be retrieved due to a problem with the log. The file may not " +
                               "(yet) exist or may be of the wrong format. " +
                               "Refer to the previous warning message for the cause.");
                resultLogRecords = new ArrayList();
            }
            return resultLogRecords;
        }
    }
}
