/*
 * Runs a line-based dialogue through which a client registers a log file, one input line and one
 * reply per processInput call. The state field keeps the step reached between calls. The client
 * first gets a READY greeting, then asks to register, then sends a path and a reader name.
 * registerLog turns these into a FileLog with a matching Formatter and hands it to the dispatcher
 * as a NewLogEvent. createResponse formats the resulting LogRegistrationResult as multi-line
 * status text.
 */
package com.ixnolor.bam.communication;

import com.sap.sql.trace.SQLTraceXMLFormatter;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.ListFormatter;
import com.sap.tc.logging.NewLogEvent;
import com.sap.tc.logging.TraceFormatter;
import com.sap.tc.logging.perf.PerfFormatter;
import com.ixnolor.bam.application.LogRegistrationResult;
import com.ixnolor.bam.util.LogTypeEnumeration;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;

public class LogviewerProtocol  {


  private static final int WAITING                  = 0;

  private static final int SENT_REGISTER_OK             = 2;
  private static final int SENT_UNREGISTER_OK           = 3;

  private static final int SENT_READY               = 1;

  /**
   * Starts at WAITING, so each new instance begins with the greeting step.
   */
  private int state                                 = WAITING;

  private static final int FINISHED                 = 3;

    private static Logger mLogger = new Logger(LogviewerProtocol.class);
  private static Tracer mTracer = new Tracer(LogviewerProtocol.class);

  /**
   * Takes each NewLogEvent built in registerLog and returns the LogRegistrationResult that becomes
   * the reply.
   */
  private SocketLogRegistrationDispatcher socketLogRegistrationDispatcher = null;

    public LogviewerProtocol(SocketLogRegistrationDispatcher socketLogRegistrationDispatcher) {
	 	 this.socketLogRegistrationDispatcher = socketLogRegistrationDispatcher;
	}


    public String processInput(String theInput) {
        String theOutput = null;

        // The first call ignores its input and answers with the greeting, so the client has to
        // send one line before it can issue a command.
        if (state == WAITING) {
          theOutput = "READY#Logviewer#6.30";
          mTracer.traceInfo("sending:"+theOutput);
          state = SENT_READY;
        } else if (state == SENT_READY) {
          // Commands are matched ignoring case; any other word answers ERROR! and goes back to
          // WAITING, so the client has to start again from the greeting.
          if (theInput.equalsIgnoreCase("register")) {
            theOutput = "ready for registration";
            state = SENT_REGISTER_OK;
            mTracer.traceInfo("sending:"+theOutput);
          } else if (theInput.equalsIgnoreCase("unregister")) {
            theOutput = "ready for unregistration";
            state = SENT_UNREGISTER_OK;
            mTracer.traceInfo("sending:"+theOutput);
          }
          else {
            theOutput = "ERROR!";
              state = WAITING;
              mLogger.logError("[state="+state+" input=["+theInput+"] sending:"+theOutput);
          }
        } else if (state == SENT_REGISTER_OK) {

          // Expects "<path>#<reader>": "/logs/app.log#SAPJLOG" gives path /logs/app.log and reader
          // SAPJLOG. StringTokenizer skips empty tokens, so "a##b" also gives two tokens, while a
          // path containing '#' gives three and leads to the format error.
          StringTokenizer inp = new StringTokenizer(theInput,"#");
          if (inp.countTokens() ==2) {
            String filePath    = inp.nextToken();
            String reader         = inp.nextToken();

            // now do log registration
            File file = new File(filePath);

            theOutput = registerLog(file,reader);

            // After any registration attempt, whether it succeeded or not, the state stays here,
            // so every later input gets ERROR#NotSupportedYet.
            state = SENT_UNREGISTER_OK;
          } else {
            String response="";
            response = response + "status= FAILED DUE TO WRONG FORMAT (<FILEPATH> <READER>)\r\n";
            response = response + "objectname:\r\n";
            response = response + "formattype: \r\n";
            response = response + "exceptions:";
            theOutput=response;
              mLogger.logError("sending"+theOutput);

            state = WAITING;
          }
        } else if (state == SENT_UNREGISTER_OK) {
          theOutput = "ERROR#NotSupportedYet";
          mTracer.traceInfo("unregistering is not supported yet");
          state = SENT_UNREGISTER_OK;
        } else if (state == FINISHED) {
          theOutput = "finished";
          mTracer.traceInfo("sending"+theOutput);
          state = WAITING;
        }

        return theOutput;
    }

  private String registerLog(File file,String reader) {
      try {

       mTracer.traceInfo("trying to register a log with format ["+reader+"]");
       FileLog fileLog = null;

       // Known reader names, matched ignoring case, pick a built-in formatter; "TraceLog" and the
       // ASCII log type both use TraceFormatter. Any other name is taken as a fully qualified
       // class name.
       if (reader.equalsIgnoreCase(LogTypeEnumeration.SAPJLOG.toString())) {
         fileLog = new FileLog(file.getPath(), new ListFormatter());
         mTracer.traceInfo("perparing to register a SAPJLog ("+file.getPath()+")");
       } else if (reader.equalsIgnoreCase(LogTypeEnumeration.SAT_TRACE.toString())) {
         fileLog = new FileLog(file.getPath(), new PerfFormatter());
           mTracer.traceInfo("preparing to register a SATTrace ("+file.getPath()+")");
       } else if (reader.equalsIgnoreCase(LogTypeEnumeration.SQL_TRACE.toString())) {
         fileLog = new FileLog(file.getPath(), new SQLTraceXMLFormatter());
           mTracer.traceInfo("preparing to register a SQLTrace ("+file.getPath()+")");
       } else if (reader.equalsIgnoreCase("TraceLog") || reader.equalsIgnoreCase(LogTypeEnumeration.ASCII_LOG.toString())) {
         fileLog = new FileLog(file.getPath(), new TraceFormatter());
           mTracer.traceInfo("preparing to register a TraceLog/ASCIILog ("+file.getPath()+")");
       } else {
           //try to create a formatter directly (knowledge of the complete package name is needed)
         Class clazz = Class.forName(reader, false, LogviewerProtocol.class.getClassLoader());
         // only formatter classes may be instantiated from client input
         if (!Formatter.class.isAssignableFrom(clazz)) {
           throw new ClassCastException(reader);
         }
         // newInstance needs an accessible no-argument constructor. forName was called with
         // initialize false, so the class is only initialised here.
         Formatter formatter = (Formatter)clazz.newInstance();
         fileLog = new FileLog(file.getPath(), formatter);
       }

       NewLogEvent event = new NewLogEvent(fileLog);
       // The reply reflects the dispatcher's outcome, including "already registered" and
       // "unhandled" results, not just success or failure.
       LogRegistrationResult result = socketLogRegistrationDispatcher.handleNewLogEvent(event);

       return createResponse(result);
      }
      catch(Exception ex) {
          // Failures in class lookup, the type check, instantiation or dispatch become a FAILED
          // reply instead of propagating, so the client still receives an answer that names the
          // reader and the exception.
          mLogger.logException(ex);
          mLogger.logError("register failed ("+file.getPath()+") due to wrong reader specification! Either the formatter is wrong or MBean could not get registered.");

          String response="";
          response = response + "status: FAILED DUE TO EXCEPTION\r\n";
          response = response + "objectname:\r\n";
          response = response + "formattype: "+ reader +" (check if reader is correct) \r\n";
          response = response + "exceptions:"+ex.toString()+"\r\n";

          return response;
      }
  }

  /**
     * creates a protocol conform response
     *@param result LogRegistrationResult
     *@return String
     */
    private String createResponse(LogRegistrationResult result)
    {
      String response="";
      //1. status
      response = response+"status=";
      // Status codes 0, -1, 1 and 2 map to text; any other code leaves "status=" empty before the
      // line break.
      if (result.getStatus()==0) {
        response = response + "SUCCESSFUL";
      } else if (result.getStatus()==-1) {
        response = response + "FAILED";
      } else if (result.getStatus()==1) {
        response = response + "ALREADY REGISTERED";
      } else if (result.getStatus()==2) {
        response = response + "UNHANDLED";
      }
      response = response + "\r\n";

      //2. objectname
      String objectname = result.getObjectName().toString();

      // windows path problem
      objectname = replace(objectname,"\\","\\\\");

      // The object name has its backslashes doubled first, so C:\logs\a.log is sent as
      // C:\\logs\\a.log.
      response = response+"objectname="+objectname+"\r\n";

      //3. formattype
      response = response+"formattype="+result.getFormatType()+"\r\n";

      //4. exceptions
      response = response+"exceptions=";

      Exception ex;

      // Each exception goes on its own line; an empty list sends " NONE".
      if (result.getExceptions().size()>0) {

        for (Iterator itr = result.getExceptions().iterator(); itr.hasNext(); ) {
          ex = (Exception) itr.next();

          response = response + ex.toString();
          response = response + "\r\n";
        }
      } else {
        response = response + " NONE\r\n";
      }

      return response;
    }


  /**
   * Replaces every occurrence of word in str by replacement.
   * @param str the string to search in
   * @param word the text to replace
   * @param replacement the replacement
   * @return the resulting string, or str unchanged if any argument is null or empty
   */
  private static String replace(String str, String word, String replacement)
  {
    // Empty word or replacement is rejected as well as null; an empty word would otherwise match
    // at every position.
    if( str == null || word == null
        || replacement == null || word.equals("") || replacement.equals("") || str.equals("") )
      return str;
    StringBuffer buff = new StringBuffer(str);
    int lastpos = 0;

    while( lastpos>-1 )
    {
      // str is searched rather than buff, so str must hold the buffer's current text after each
      // change.
      int pos = str.indexOf(word, lastpos);

      if( pos == -1 )
        break;

      buff.delete(pos, pos+word.length());

      buff.insert(pos, replacement.toCharArray());

      // Keeps str in step with buff, because each insert shifts the positions of the later text.
      str = buff.toString();

      // Jumps past the inserted text so a replacement that contains word is not matched again. For
      // "a\b\c", replacing "\" by "\\": a match at 1 gives "a\\b\c" and lastpos 3, a match at 4
      // gives "a\\b\\c" and lastpos 6, and then the search stops.
      lastpos = pos + replacement.length();
    }
    return buff.toString();
  }
}
