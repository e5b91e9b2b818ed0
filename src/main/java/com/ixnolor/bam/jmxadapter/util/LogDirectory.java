package com.ixnolor.bam.jmxadapter.util;

import com.sap.jmx.ObjectNameFactory;
import com.sap.localization.LocalizableTextFormatter;
import com.sap.localization.LocalizationException;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.FormatterType;
import com.sap.tc.logging.interfaces.ILog;
import com.sap.tc.logging.interfaces.IReadableLog;
import com.ixnolor.bam.application.LogRegistrationResult;
import com.ixnolor.bam.application.User;
import com.ixnolor.bam.j2ee.services.logviewer.LogViewer;
import com.ixnolor.bam.jmx.connector.LVServer;
import com.ixnolor.bam.jmx.connector.rmi.IntegratedLVServer;
import com.ixnolor.bam.jmxadapter.asciilog.impl.FileSelection;
import com.ixnolor.bam.jmxadapter.sapjlog.AbstractFileLogHandler;
import com.ixnolor.bam.logcontroller.AbstractBAMLogReader;
import com.ixnolor.bam.logcontroller.MetaDataOfReader;
import com.ixnolor.bam.logcontroller.MetaDataOfReaders;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.LogDirectoryReadingException;
import com.ixnolor.bam.util.LogTypeEnumeration;
import com.ixnolor.bam.util.LogViewerResourceAccessor;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own SAX content handler. Each <log> element becomes one attribute map in
 * tempDirectory, and parse hands a copy of that list to the caller.
 */
public class LogDirectory
  extends DefaultHandler
  implements LogDirectoryMBean
{
    private static final Logger LOG = new Logger(LogDirectory.class);
    private static final Tracer TRACE = new Tracer(LogDirectory.class);
    private static LogViewerResourceAccessor resourceAccessor = LogViewerResourceAccessor.getInstance();

    /**
     * JVM default locale and time zone, captured at class load and used only for formatting
     * localized messages.
     */
    private static Locale userLocale = Locale.getDefault();
    private static TimeZone userTimeZone = TimeZone.getDefault();
    private MBeanServer mMBeanServer;
    private MonitorablePaths mMonitorablePaths = null;

    /**
     * directory for all the logs that were ever written to 'this' logdirectory
     * file by the Logviewer
     */
    private List mWriteDirectory = new ArrayList();

    /**
     * directory for all the logs that will be read and registered by Logviwewer
     */
    private List mReadAndRegisterDirectory = new ArrayList();
    /**
     * Temporary list that collects the log directory entries found by the
     * SAX handler methods during parsing.
     */
    private List tempDirectory = Collections.synchronizedList(new ArrayList());
    private boolean isNewFile;
    private OutputStreamWriter mWriter;
    private boolean mTurnOffDirectoryWriting;
    // stream on the writeable directory file, closed after loading
    private InputStream logDirectoryInputStream;

    /**
     * Constructor.
     */
    public LogDirectory(MBeanServer aMBeanServer,
                        Properties propertiesFromJ2EE)
    {
        super ();
        this.mMBeanServer = aMBeanServer;
        this.mMonitorablePaths = new MonitorablePaths(propertiesFromJ2EE);
        // mWriteDirectory must be filled from the file before any write() call so duplicates
        // already on disk are not appended again. The writer opens in append mode afterwards, so
        // reading first loses nothing.
        loadWritableDirectory(propertiesFromJ2EE);
        openWriteableDirectory(propertiesFromJ2EE);
        loadReadableDirectory(propertiesFromJ2EE);
    }


  /**
   * Verifies the accessibility of the 'WriteableDirectory' file.
   * @param props Properties read by the LVServer
   */
  private void openWriteableDirectory(Properties props)
  {
    if (props.getProperty("LogDirectoryWriteToFile") == null)
    {
      LOG.logWarning("Logviewer_LogDirectoryWriteToFile property not defined. Log-Directory writing turned OFF");
      mTurnOffDirectoryWriting = true;
      return;
    }
    File logDirectoryWriteToFile = new File(props.getProperty ("LogDirectoryWriteToFile"));

    try
    {
      // File.length() is 0 for a missing file too, so both cases make write() put the opening root
      // tag first.
      if (logDirectoryWriteToFile.length() == 0)
      {
        isNewFile = true;
      }
      // Append mode keeps the entries written by earlier runs.
      mWriter = new FileWriter(logDirectoryWriteToFile.getCanonicalPath(), true);
    }
    catch (IOException ioEx)
    {
      mTurnOffDirectoryWriting = true;
      LOG.logWarning ("Directory for writing " + logDirectoryWriteToFile + " was not accessible. Directory writing turned OFF. Exception: " + ioEx);
    }
  }

  /**
   * Loads the part of log-directory that will be written by Logviewer
   * from the writeable directory file.
   * @param propertiesFromJ2EE properties on which the Logviewer service is initiated
   */
  private void loadWritableDirectory(Properties propertiesFromJ2EE)
  {
    /* first load 'writeable' directory */
    if (propertiesFromJ2EE.getProperty("LogDirectoryWriteToFile") == null)
    {
      TRACE.traceInfo("Logviewer_LogDirectoryWriteToFile property not defined. Can't read writeable directory.");
      return;
    }
    RandomAccessFile raf = null;
    File logDirectoryWriteToFile = null;
    byte[] logDirectory = null;
    try
    {
      logDirectoryWriteToFile =
          new File(propertiesFromJ2EE.getProperty("LogDirectoryWriteToFile"));
      raf = new RandomAccessFile(logDirectoryWriteToFile.getAbsolutePath(), "r");
      logDirectoryInputStream = new FileInputStream(logDirectoryWriteToFile);

      // The whole file is read into memory; the int cast limits this to files below 2 GB.
      logDirectory = new byte[(int) raf.length()];
      raf.read(logDirectory);

      // Decoded with the platform default charset, which getBytes uses again when the text is
      // handed to the parser.
      String ld = new String (logDirectory);
      // The writer puts "<logs> \n" at the start of a new file and never writes a closing tag, so
      // the root is completed here before parsing. Example: "<logs> \n<log .../> \n" becomes
      // "<logs> \n<log .../> \n</logs>".
      ld = appendTags(ld);
      // An empty file leaves the directory as an empty list.
      if (logDirectoryWriteToFile.length() > 0)
      {
        mWriteDirectory = parse(new ByteArrayInputStream(ld.getBytes()));
      }
    }
    catch (FileNotFoundException exception)
    {
      TRACE.traceInfo ("The 'WriteTo' directory file [" + logDirectoryWriteToFile +
                        "] was not found. ex=" + exception);
    }
    catch (IOException exception)
    {
      LOG.logWarning ("Problems while accessing directory. ex=" + exception);
    }
    finally
    {
      try
      {
        if (logDirectoryInputStream != null)
        {
          logDirectoryInputStream.close();
        }
        if (raf != null)
        {
          raf.close();
        }
      }
      catch (IOException exception)
      {
        TRACE.traceInfo ("Problems while accessing directory." + exception);
      }
    }
  }

  /**
   * Loads the part of log-directory that will be read and monitored
   * by Logviewer from the readable directory file.
   * @param propertiesFromJ2EE properties on which the Logviewer service is initiated
   */
  private void loadReadableDirectory(Properties propertiesFromJ2EE)
  {
    /* now load 'readable' directory */
    String propFilename = propertiesFromJ2EE.getProperty("LogDirectoryReadFromFile");
    File propFile;
    // A missing property or missing file leaves mReadAndRegisterDirectory empty; nothing is
    // registered from it.
    if (propFilename != null && (propFile = new File(propFilename)).exists())
    {
      RandomAccessFile raf = null;
      try
      {
        raf = new RandomAccessFile(propFile.getAbsolutePath(),"r");
        byte[] logDirectory = null;
        logDirectory = new byte[(int) raf.length()];
        raf.read(logDirectory);

        String ld = new String(logDirectory);
        ld = appendTags(ld);
        if (propFile.length() > 0)
        {
          mReadAndRegisterDirectory = parse(new ByteArrayInputStream(ld.getBytes()));
        }
      }
      catch (FileNotFoundException exception)
      {
        TRACE.traceInfo ("The directory file was not found. Directory will not be read. Ex=  " + exception);
      }
      catch (IOException exception)
      {
        TRACE.traceInfo ("Problems while accessing directory. Directory will not be read. Ex= " + exception);
      }
      finally
      {
        try
        {
          if (raf != null)
          {
            raf.close();
          }
        }
        catch (IOException exception)
        {
          TRACE.traceInfo ("Problems while accessing directory. Directory will be turned OFF " + exception);
        }
      }
    }
    else
    {
      TRACE.traceInfo ("Logviewer_LogDirectoryReadFromFile property not defined. Directory not read.");
    }
  }

  /**
   * Wraps the text in a <logs> root element where either end is missing. The test is on the exact
   * text, so a file ending in "</logs>\n" gets a second closing tag. The resulting SAXException
   * comes after every entry has been collected, and parse ignores it.
   */
  public static String appendTags(String ld)
  {
    StringBuffer ldBuf = null;
    if (!ld.startsWith("<logs>"))
    {
      // no root  tag at the beginning - appending
      ldBuf = new StringBuffer("<logs>" + ld);
    }
    else
    {
     ldBuf  =  new StringBuffer (ld);
    }

    if (!ld.endsWith("</logs>"))
    {
     // no root  tag at the end - appending
      ldBuf.append("</logs>");
    }
    return ldBuf.toString();
  }

  /**
   * Change the user
   *
   */
  private void changeUser(ObjectName objectName,
                          User user)
  {
    try
    {
      TRACE.traceInfo("changeUser: " + user.toString());
      // Any JMX failure here is rethrown unchecked as BAMRuntimeException after logging.
      mMBeanServer.invoke(objectName,
                          "changeUser",
                          new Object[] { user },
                          new String[] { "com.ixnolor.bam.application.User"});
    }
    catch (MBeanException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
    catch (ReflectionException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
    catch (InstanceNotFoundException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
  }

   /**
    * Determines the format of a log.
    * @param logFileName Name of the log file.
    * @return Name of the formatter that is used to format this log.
    */
   public String getFormatterType(String logFileName)
   {
     IReadableLog  readableLog = AbstractBAMLogReader.createReadableLog(new FileLog(logFileName));

     // A log with a null or empty header is reported as UNDEFINEDFORMAT without asking for its
     // formatter.
     if ((((ILog) readableLog).getHeader() == null) || (((ILog) readableLog).getHeader().equals("")))
     {
       // header was not defined
       TRACE.traceInfo("The format for the log file " + logFileName + "was= " + FormatterType.UNDEFINEDFORMAT.toString() +
                       " Since the header was not defined");
       return FormatterType.UNDEFINEDFORMAT.toString();

     }
     String formatType = (((ILog) readableLog).getFormatter()).getFormatterType().toString();
     TRACE.traceInfo("The format for the log file " + logFileName + "was= " + formatType );
     return formatType;
   }

   /**
   * Character data of the XML document.
   * Ignored.
   */
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    /* noop */
  }

  /**
   * End parsing.
   */
  public void endDocument() throws SAXException
  {
    TRACE.traceInfo ("Finished reading the XML document that contains log directories.");
  }

  /**
   * End element.
   * Ignored.
   */
  public void endElement(String nameSpace, String localName, String qName) throws SAXException
  {

  }

  /**
   * Creates an instance of {@link IReadableLog}.
   * @param reader Meta data info for the formatter.
   * @param file Name of the log file.
   * @param format Name of the log format.
   * @return Returns an <code>IReadableLog</code> object.
   */
  private IReadableLog getFileLog(MetaDataOfReader reader,
                                  String file,
                                  String format,
                                  int limit,
                                  int count)
  {
    IReadableLog log = null;
    String formatterClassName = null;
    try
    {
      // format must be a key of the reader's supported formats. The mapped value is a class name
      // instantiated through its no-argument constructor.
      formatterClassName = (String)reader.getMapOfSupportedFormats().get(format);

      Class formatterClass = Class.forName(formatterClassName);
      Formatter formatter = (Formatter)formatterClass.newInstance();

      FileLog fileLog;
      // A positive count selects a rotating FileLog. A limit of 0 or less means no size limit, so
      // limit 0 and count 5 give FileLog(file, Integer.MAX_VALUE, 5). With count 0 or less, the
      // limit is ignored.
      if (count > 0)
      {
        fileLog = new FileLog(file,
                              limit > 0 ? limit : Integer.MAX_VALUE,
                              count);
      }
      else
      {
        fileLog = new FileLog(file);
      }

      log = AbstractBAMLogReader.createReadableLog(fileLog);
      ((ILog) log).setFormatter(formatter);

    }
    catch (ClassNotFoundException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
    catch (IllegalAccessException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(),
                                    "PROBLEM_INSTANTIATING_CLASS",
                                    new Object[] { formatterClassName }, e);
    }
    catch (InstantiationException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }

    return log;
  }

  /**
   * Calls an MBean interface to find the handlers that fit the concrete log type.
   * @param clusterNodeID
   * @return Returns the set of the handlers that fit the concrete log type.
   */
  private Set getHandlers(String clusterNodeID)
  {
    ObjectName objectName = null;
    try
    {
      // Retrieve the facade out of the adapter at the node
      objectName = ObjectNameFactory.getNameForServerChildPerNode("LogControllerFacadeMBean",
                                                                  "LogControllerFacade",
                                                                  clusterNodeID,
                                                                  null);
      TRACE.traceInfo("About to get available handlers through LogControllerFacade.  Invoke the method " +
                      "getMetaDataOfReaders on LogControllerFacade through MBeanServer.");

      // Method and parameters to be called.
      return (Set)mMBeanServer.invoke(objectName,
                                      "getAvailableHandlers",
                                      new Object[0],
                                      new String[0]);

    }
    catch (ReflectionException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
    catch (MalformedObjectNameException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
    catch (InstanceNotFoundException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
    catch (MBeanException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
  }

  /**
   * Retrieves the meta data of reader for a concrete cluster node.
   * @param clusterNodeID
   * @param format Log format
   * @return Meta data of reader
   */
  private MetaDataOfReader getMetaDataOfReader(String clusterNodeID, String format)
  {
    ObjectName objectName = null;
    try
    {
      // Retrieve the facade out of the adapter at the node
      objectName = ObjectNameFactory.getNameForServerChildPerNode("LogControllerFacadeMBean",
                                                                  "LogControllerFacade",
                                                                  clusterNodeID,
                                                                  null);

      // Method and parameters to be called.
      MetaDataOfReaders readers = (MetaDataOfReaders)mMBeanServer.invoke(objectName,
                                                                         "getMetaDataOfReaders",
                                                                         new Object[0],
                                                                         new String[0]);

      // A format the node has no reader for is reported as BAMRuntimeException with the localized
      // message. If formatting that message fails, the exception carries the message key instead.
      MetaDataOfReader reader = readers.getReader(format);
      if (reader == null)
      {
        NullPointerException ex = new NullPointerException(
                                                           LocalizableTextFormatter.formatString(LogDirectory.resourceAccessor,
                                                                                                 "META_DATA_OF_READER_IS_NULL",
                                                                                                 new Object[] { format },
                                                                                                 LogDirectory.userLocale,
                                                                                                 LogDirectory.userTimeZone));
        throw new BAMRuntimeException(LOG.getLocation(), ex);
      }
      return reader;

    }
    catch (LocalizationException e)
    {
      throw new BAMRuntimeException(LOG.getLocation(),
                                    "META_DATA_OF_READER_IS_NULL",
                                    new Object[] { format });
    }
    catch (ReflectionException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
    catch (MalformedObjectNameException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
    catch (InstanceNotFoundException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
    catch (MBeanException e)
    {
      LOG.logException(e);
      throw new BAMRuntimeException(LOG.getLocation(), e);
    }
  }

  /**
   * Returns the set of monitorable files filesNames that correspond to the query.
   * @param query A query that might contain "**", "*" and "?"
   * @return the set of monitorable file names satisfying the query expression
   */
   public List getMonitorableFiles(String query)
   {
     // In case the user provides *wrong* file separator corresponding to the underlying OS.
     query = insertRightFileSeparator(query);

     // A query matching nothing yields the empty result list.
     List files = (new FileSelection(query)).getFiles();
     List result = new ArrayList();

     // If at least one file has been found
     if (files != null && files.size() > 0)
     {
       LVServer lvServer = LogViewer.getLVServer();

       // Check for monitorability if needed and add only monitorable files
       for (int i = 0; i < files.size(); i++)
       {
         File file = new File((String)files.get(i));

         // Here the file's parent directory is tested against the monitorable paths, whereas
         // isFileMonitorable passes the file itself.
         if (lvServer.isStandalone())
         {
           if (mMonitorablePaths.contains(file.getParentFile()))
           {
             result.add(file.toString());
           }
         }
         // In the cluster environment all logs are monitorable
         else
         {
           result.add(file.toString());
         }
       }

       return result;
     }

     return result;
   }

  /**
   * Replaces the file separator to the right one
   * @param source Directory or query expression
   * @return Directory or query expression with the right file separator
   */
  private String insertRightFileSeparator(String source)
  {
    char fileSeparator = File.separatorChar;
    // Rewrites every separator to the platform's one, so "C:/logs/a.log" on Windows becomes
    // "C:\logs\a.log".
    if (fileSeparator == '\\')
    {
      return source.replace('/', '\\');
    }
    else
    {
      return source.replace('\\', '/');
    }
  }

  private boolean isFileMonitorable(String fileName)
  {
    LVServer lvServer = LogViewer.getLVServer();

    // If an LVServer has not been instantiated yet
    while (lvServer == null)
    {
      try
      {
        synchronized (LogViewer.lvServerLock)
        {
          LogViewer.lvServerLock.wait();
          lvServer = LogViewer.getLVServer ();
        }
      }
      catch (InterruptedException exception)
      {
        LOG.logError("exception");
        Thread.currentThread().interrupt();
        throw new BAMRuntimeException(LOG.getLocation(), exception);
      }
    }

    // Only a standalone server that is not an IntegratedLVServer restricts files to the
    // monitorable paths; every other server accepts any file.
    if (lvServer.isStandalone() && !(lvServer instanceof IntegratedLVServer))
    {
      if (!mMonitorablePaths.contains(new File(fileName)))
      {
        LOG.logWarning("Tried to add '" + fileName +
                "'. This log does not belong to one of the monitorable paths (" +
                mMonitorablePaths + ")  Please check the properties of the server.");
        return false;
      }
    }

    TRACE.traceDebug("The file '" + fileName + "' is in the monitorable path list.");
    return true;
  }

  /**
   * Creates SAX parser and parses the input stream
   * <code>LogDirectory</code>.
   * @param aStream - the stream containing the LogDirectory.
   * @throws LogDirectoryReadingException
   * @return the log entries read, each as a <code>Map</code> of attributes
   */
  public List parse(InputStream aStream) throws LogDirectoryReadingException
  {
    // The SAX callbacks write into this shared list, so two parse calls on one instance at the
    // same time would mix their entries.
    tempDirectory.clear();

    XMLReader reader = null;
    // create the parser with this class' loader as context class loader
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    // The SAXParserFactory lookup uses the thread's context class loader, so this class's loader
    // decides which parser is found. The caller's loader is restored before the document is read.
    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
    SAXParserFactory saxParserFactory = null;
    SAXParser parser = null;
    try
    {
      saxParserFactory = SAXParserFactory.newInstance();
      // startElement reads the local names, which only a namespace aware parser reports
      saxParserFactory.setNamespaceAware(true);
      try
      {
        // External entities are turned off so the directory file cannot pull in outside content. A
        // parser that rejects these features is only traced, and parsing goes on.
        saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (ParserConfigurationException | SAXException featureEx)
      {
        TRACE.traceInfo("Could not disable external entities: " + featureEx.getMessage());
      }
      parser = saxParserFactory.newSAXParser();
      Thread.currentThread().setContextClassLoader(cl);
      reader = parser.getXMLReader();

      reader.setContentHandler(this);
      InputSource source = new InputSource(aStream);

      reader.parse(source);
    }
    catch (IOException ioe)
    {
      LOG.logError("Could not read LogDirectory [" + ioe.getMessage() + "]");
      throw new LogDirectoryReadingException(
          LOG.getLocation(),
          "EXCEPTION_CAUGHT",
          new Object[] {"IOException", aStream},
          ioe);
    }
    catch (ParserConfigurationException pce)
    {
      LOG.logError("Could not read LogDirectory [" + pce.getMessage() + "]");
      LOG.logException(pce);
      throw new LogDirectoryReadingException(
          LOG.getLocation(),
          "EXCEPTION_CAUGHT",
          new Object[] {"ParserConfigurationException", aStream},
          pce);
    }
    catch (SAXException  se)
    {
      //This happens if </logs> ending tag is missing.
      TRACE.traceInfo("XML parsing hit exception: " + se.getMessage() + ". Ignoring - probably missing </logs> tag.");
    }

    TRACE.traceInfo("Log Directory read " + tempDirectory.size() + " logs.");
    TRACE.traceDebug("Log Directory read " + tempDirectory.size() + " logs. Contents: " + tempDirectory.toString());
    // A copy is returned so the next parse, which clears tempDirectory, does not empty the
    // caller's list.
    return new ArrayList(tempDirectory);
  }

  /**
   * Registers all the logs of the read-and-register log directory.
   */
  public List registerLogsFromLogDirectory(User user, Boolean fromLogging)
  {
    // Uses a null cluster node ID; fromLogging is unboxed, so it must not be null.
    return registerLogsFromLogDirectory(mReadAndRegisterDirectory,
                                        null,
                                        user, fromLogging.booleanValue());
  }

  /**
   *  This method will register logs which are given as an XML string together
   *  with the cluster node ID. Underneath, XML parsing and registration
   *  is performed.
   */
  public List parseAndRegisterLogsFromLogDirectory(String logDirectory,
                                                   String clusterNodeID,
                                                   User user)
  {
    TRACE.traceDebug("registerLogsFromLogDirectory: " + logDirectory + " clusternodeID="+clusterNodeID);
    if (logDirectory != null)
    {
      // The string is not passed through appendTags, so it must already have a single root
      // element. With a bare run of <log/> elements, only the first is collected before the parser
      // stops.
      return registerLogsFromLogDirectory(parse(new ByteArrayInputStream(logDirectory.getBytes())),
                                          clusterNodeID,
                                          user,
                                          false);
    }
    else
    {
      return new ArrayList();
    }
  }

   /**
   *
   * @param logDirectory List containing the set of logs to be registered
   * @param clusterNodeID node at which the logs are registered
   * @param user User to set for the log
   * @param fromLogDirectory whether the logs come from a log directory
   * @return LogRegistrationResult objects that contain the registration result
   */
  private List registerLogsFromLogDirectory(List logDirectory,
                                            String clusterNodeID,
                                            User user,
                                            boolean fromLogDirectory)
  {
    List lst = new ArrayList();

    // if someone else tries to register something while it is in progress
    synchronized (logDirectory)
    {
      // Entries are registered from last to first, so the results come back in reverse file order.
      for (int i = logDirectory.size()-1; i >= 0; i--)
      {
        Map map = (Map)logDirectory.get(i);
        String pattern = (String)map.get("pattern");
        String formatType = (String)map.get("formattype");
        String archiveDirectory = (String)map.get("archivedirectory");

        int count = -1, limit = -1;

        try
        {
          // A missing "filelimit" leaves limit at -1, and a non-numeric one sets it to 0.
          // getFileLog treats both as no size limit.
          String s = (String)map.get("filelimit");
          if (s != null)
          {
            limit = Integer.parseInt(s);
          }
        }
        catch (NumberFormatException e)
        {
          if (limit == -1)
          {
            limit = 0;
          }
        }

        try
        {
          String s = (String)map.get("filecount");
          // A missing "filecount" makes parseInt throw NumberFormatException, so count becomes 0,
          // meaning a single non-rotating file.
          count = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
          if (count == -1)
          {
            count = 0;
          }
        }

        // Entries with an archive directory are never registered here; they are only used by
        // getArchiveDirectories.
        if (pattern != null && formatType != null && archiveDirectory == null)
        {
          TRACE.traceInfo("LogDirectory registering: " + pattern + " format=" + formatType + " clusterNodeID="+clusterNodeID);
          LogRegistrationResult result = registerToMonitor(pattern, formatType, limit, count, clusterNodeID, user, fromLogDirectory);
          // register returns null when the node offers no handlers; such entries are left out of
          // the result list.
          if (result != null)
          {
            lst.add(result);
          }
        }
        else
        {
          TRACE.traceInfo("LogDirectory NOT registering (null pattern or format): " + pattern + " format=" + formatType + " clusterNodeID="+clusterNodeID);
        }
      }
      return lst;
    }
  }

  /**
   * Offers the log to each handler in the set's iteration order. Status 2 means the handler
   * declined, and any other status stops the loop. Returns the last handler's result, which still
   * has status 2 if all declined, or null if there were no handlers.
   */
  private LogRegistrationResult register(IReadableLog log,
                                         String clusterNodeID,
                                         boolean fromLogDirectory)
  {
    LogRegistrationResult result = null;
    Iterator iterator = getHandlers(clusterNodeID).iterator();

    while (iterator.hasNext())
    {
      AbstractFileLogHandler handler = (AbstractFileLogHandler)iterator.next();
      result = handler.registerLogMBean(log, fromLogDirectory, LogTypeEnumeration.LVLOG_TYPE);

      // status 2: try the next handler
      if (result.getStatus() != 2)
      {
        break;
      }
    }

    return result;
  }

  /**
   * Registers one log to be monitored.
   *
   * @param file Log to be monitored
   * @param format Format of the log
   * @param clusterNodeID
   * @param user User
   *
   * @return LogRegistrationResult objects that contain the registration result
   */

  public LogRegistrationResult registerToMonitor(String file,
                                                 String format,
                                                 String clusterNodeID,
                                                 User user)
  {
    return registerToMonitor(file, format, 0, 0, clusterNodeID, user);
  }

  public LogRegistrationResult registerToMonitor(String file,
                                                 String format,
                                                 int limit,
                                                 int count,
                                                 String clusterNodeID,
                                                 User user)
  {
    return registerToMonitor(file, format, limit, count, clusterNodeID, user, false);
  }

   /**
    * Registers one log to be monitored.
    *
    * @param file Log to be monitored
    * @param format Format of the log
    * @param clusterNodeID
    * @param user User
    * @param fromLogDirectory whether the log comes from a log directory
    *
    * @return LogRegistrationResult object that contains the registration result
    *
    */
  public LogRegistrationResult registerToMonitor(String file,
                                                 String format,
                                                 int limit,
                                                 int count,
                                                 String clusterNodeID,
                                                 User user,
                                                 boolean fromLogDirectory)
  {
    // In case the user provides *wrong* file separator corresponding to the underlying OS.
    file = insertRightFileSeparator(file);
    if (!isFileMonitorable(file))
    {
      // Status 3 marks a file outside the monitorable paths; nothing is registered.
      return new LogRegistrationResult(null, 3, file, format);
    }

    IReadableLog log = null;
    LogRegistrationResult result = null;
    MetaDataOfReader reader = null;
    try
    {
      reader = getMetaDataOfReader(clusterNodeID, format);
    }
    catch (IllegalArgumentException ex)
    {
      try
      {
        result = new LogRegistrationResult(null, -1, file, format);
      }
      catch (NullPointerException e)
      {
      }
      return result;
    }

    log = getFileLog(reader, file, format, limit, count);
    result = register(log, clusterNodeID, fromLogDirectory);

    // register gives no result when the node offers no handlers.
    ObjectName objectName = result == null ? null : result.getObjectName();
    // Only a successful registration (status 0) with an object name gets the user change.
    if (objectName != null && (result.getStatus() == 0))
    {
      changeUser(objectName, user);
    }

    return result;
  }

  public List getMonitorablePaths()
  {
    return mMonitorablePaths.getMonitorablePaths ();
  }

  /**
   * This method figures out the archive directory for the given pattern among
   * all the log entries in this private variable: <code>mReadAndRegisterDirectory</code>
   * @param logPattern pattern of file
   * @return 2-element array (one for each archive directory), where the 1st element
   * is the archive directory, and the 2nd element is the log pattern which maps
   * to that archive directory.
   */
  public Set getArchiveDirectories(String logPattern)
  {
    Set archiveDirectories = new HashSet();
    for (Iterator itr = mReadAndRegisterDirectory.iterator(); itr.hasNext();)
    {
      Map logEntry = (Map)itr.next();
      String thisLogPattern = (String)logEntry.get("pattern");
      String archiveDirectory = (String)logEntry.get("archivedirectory");
      String j2eeDirectory = (String)logEntry.get("j2eedirectory");

      try
      {
        // Both sides are canonicalized so "a/../b.log" and "b.log" match. A stored pattern is
        // first prefixed with its j2ee directory, so "log/a.log" under "/opt/app" becomes
        // "/opt/app/log/a.log".
        String canonicalLogPattern = new File(logPattern).getCanonicalPath();
        String thisCanonicalLogPattern =
          new File(j2eeDirectory != null ? j2eeDirectory + File.separatorChar + thisLogPattern : thisLogPattern).getCanonicalPath();

        if (canonicalLogPattern.equals(thisCanonicalLogPattern)
            && archiveDirectory != null)
        {
          archiveDirectories.add(new String[]{archiveDirectory, thisLogPattern});
        }
      }
      catch (IOException ex)
      {
      }
    }
    return archiveDirectories;
  }

  /**
    * Writes an entry to LogDirectory file, if the same entry is not present in the
    * mWriteDirectory List. Writing to LogDirectory will only be performed, if the
    * Logviewer_LogDirectoryWriteToFile property is defined. Additionally, if the
    * file was empty, then the opening root tag will be written first.
    *
    * @param pattern log pattern of the file that will be included into file log-directory
    * @param logFormat
    * @param limit
    * @param count
    * @param archiveDirectory
    * @param logObjectName
    */
  public void write(String pattern,
                    String logFormat,
                    Integer limit,
                    Integer count,
                    String archiveDirectory,
                    ObjectName logObjectName)
  {
    // Set when the write property is missing or the file could not be opened; writing is then
    // skipped for the lifetime of this object.
    if (mTurnOffDirectoryWriting)
    {
      return;
    }
    // Compared with the entries of mWriteDirectory by pattern, format and archive directory only.
    HashMap logEntry = new LogAttributeHashMap(this);

    logEntry.put("formattype", logFormat);

    // Since archive directory is relative to pattern, don't try to figure
    // out its correct absolute path.
    String patternPath = pattern;
    if (archiveDirectory == null)
    {
      // Only fully qualify the log pattern if it's not in the archive
      // directory
      patternPath = new File(pattern).getAbsolutePath();
    }

    logEntry.put("pattern", patternPath);
    logEntry.put("filelimit", limit);
    logEntry.put("filecount", count);
    // save archive directory, which may be null
    logEntry.put("archivedirectory", archiveDirectory);

    // Left null when the system property is unset, in which case the attribute is omitted from the
    // file.
    String j2eeDirectory = (archiveDirectory == null) ? null : System.getProperty("com.sap.jvmdir");
    //We are saying that j2eedirectory is needed when using archive
    logEntry.put("j2eedirectory", j2eeDirectory);

    TRACE.traceInfo("Writing LogDirectory entry: pattern=["+pattern+"]" +
                    " filelimit=["+limit+"]" +
                    " count=["+count+"]" +
                    " archivedirectory=["+archiveDirectory+"]" +
                    " j2eedirectory=["+j2eeDirectory+"]");

    // The seeded list makes a restart skip entries already in the file, as long as the pattern,
    // format and archive directory strings match exactly. Limit, count and j2ee directory play no
    // part, so a second write that differs only in count adds nothing.
    if (!mWriteDirectory.contains(logEntry))
    {
      mWriteDirectory.add(logEntry);
      try
      {
        // The root tag is written once, before the first entry of an empty file. The file is never
        // closed with </logs>; appendTags supplies it when reading.
        if (isNewFile)
        {
          mWriter.write("<logs> \n");
          isNewFile = false;
        }
        writeOneLogDirectoryEntry(mWriter, patternPath, logFormat, limit, count, archiveDirectory, j2eeDirectory, logObjectName);

        mWriter.flush();
      }
      catch (IOException ioEx)
      {
        LOG.logError("Error writing log directory entry" + ioEx.getMessage());
        // Only the message text of the IOException reaches the log; the thrown exception does not
        // carry it as a cause.
        throw new BAMRuntimeException(LOG.getLocation (),
                                      "Error while writing to directory.");
      }
    }
  }

  /**
   * Writes one entry of the log directory into writeable directory file.
   */
  public static void writeOneLogDirectoryEntry(OutputStreamWriter writer, String pattern,
                                                String logFormat, Integer limit,
                                                Integer count, String archiveDirectory,
                                                String j2eeDirectory,
                                                ObjectName logObjectName)
    throws IOException
  {
    // filelimit is written only when positive, and filecount always; limit, count and
    // logObjectName must not be null. Example: <log pattern= "/logs/a.log" formattype= "F"
    // filecount= "0" objectName= "..."/>.
    String outData =
      "<log " + "pattern= \"" + toAttributeValue(pattern) + "\"" +
      " formattype= \"" + logFormat + "\"" +
      ((limit.intValue()>0) ? " filelimit= \"" + limit + "\"" : "") +
      " filecount= \"" + count + "\"" +
      ((archiveDirectory==null) ? "" : " archivedirectory= \"" + toAttributeValue(archiveDirectory) + "\"") +
      ((j2eeDirectory==null) ? "" : " j2eedirectory= \"" + toAttributeValue(j2eeDirectory) + "\"") +
      " objectName= \"" + URLEncoder.encode(logObjectName.toString()) + "\"" +
      "/> \n";

    TRACE.traceInfo("Wrote LogDirectory entry:" + outData);
    writer.write(outData);
  }

  /**
   * The text as an XML attribute value: '&', '<' and '"' become entities, which the parser reads
   * back as the same text.
   */
  private static String toAttributeValue(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  //////////////////////////////////////////////////////////////////////////////////
  // XML document parsing methods
  /////////////////////////////////////////////////////////////////////////////////
  /**
   * Begins parsing.
   * Ignored.
   */
  public void startDocument() throws SAXException
  {
    //noop
  }

  /**
   * Starts parsing one log.
   *
   * @param localName <code>String</code> containing the local name of the element.
   * Only "log" is used.
   * @param attributes <code>Attributes</code> containing one log attributes.
   */
  public void startElement(String nameSpace, String localName, String qName, Attributes attributes)
  throws SAXException
  {
    // log tag is the only one we care about
    if (!"log".equalsIgnoreCase(localName))
    {
      return;
    }

    // get the logentry attributes as Map.
    Map map = new LogAttributeHashMap(this);
    for (int i = 0; i < attributes.getLength(); i++)
    {
      // Attribute names are lowercased, so "FileLimit" in the file is found under "filelimit".
      map.put(attributes.getLocalName(i).toLowerCase(), attributes.getValue(i));
    }

    // Save the log entry in the log list.
    tempDirectory.add(map);
  }

  /**
   * Entry map whose equality and hash use only "pattern", "formattype" and "archivedirectory".
   * Entries parsed from a file hold String values for "filelimit"/"filecount", while write()
   * stores Integers. Comparing only these three keys lets a parsed entry and a freshly built one
   * count as the same log.
   */
  public static class LogAttributeHashMap
    extends HashMap
  {
    private final LogDirectory outer;

    public LogAttributeHashMap(LogDirectory outer)
    {
      this.outer = outer;
    }

    /**
     * Null-safe comparison: two nulls are equal, null and non-null are not.
     */
    public boolean equals(Object obj1, Object obj2)
    {
      return (obj1 == obj2) || (obj1 != null && obj1.equals(obj2));
    }

    /**
     * This is the receiver's equals, which ArrayList.contains calls as logEntry.equals(element). A
     * plain HashMap on the other side would still compare all its entries if the call were
     * reversed.
     */
    public boolean equals(Object o)
    {
      if (this == o)
      {
        return true;
      }
      else if(!(o instanceof Map))
      {
        return false;
      }

      Map other = (Map)o;
      String thisPattern = (String)get("pattern");
      String thisFormatType = (String)get("formattype");
      String thisArchiveDirectory = (String)get("archivedirectory");
      String otherPattern = (String)other.get("pattern");
      String otherFormatType = (String)other.get("formattype");
      String otherArchiveDirectory = (String)other.get("archivedirectory");

      if (equals(thisPattern, otherPattern)
          && equals(thisFormatType, otherFormatType)
          && equals(thisArchiveDirectory, otherArchiveDirectory))
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    /**
     * Uses the same three keys as equals, so equal entries hash alike; a missing key adds nothing.
     * Example: only a pattern with hashCode 10 gives 153 + 70 = 223. Overflow simply wraps.
     */
    public int hashCode()
    {
      int result = 153;
      String thisPattern = (String)get("pattern");
      String thisFormatType = (String)get("formattype");
      String thisArchiveDirectory = (String)get("archivedirectory");

      if (thisPattern != null)
      {
        result += 7 * thisPattern.hashCode();
      }
      if (thisFormatType != null)
      {
        result += 11 * thisFormatType.hashCode();
      }
      if (thisArchiveDirectory != null)
      {
        result += 13 * thisArchiveDirectory.hashCode();
      }
      return result;
    }
  }
} // End of Class.
