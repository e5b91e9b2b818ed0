/*
 * Result of one log query. It holds the matched records and their record definition, the
 * exceptions gathered while reading and the number of records read. It also carries a timed-out
 * flag and flags saying whether the latest or oldest end of the log was reached. The record list
 * is a synchronized wrapper, while the exception list is a plain ArrayList.
 */
package com.ixnolor.bam.logcontroller;

import com.sap.exception.BaseException;
import com.ixnolor.bam.util.SUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LogQueryResultset implements QueryResultSet{
  private List mLogRecordList;
  private LogRecordDefinition mLogRecordDefinition;
  private List caughtExceptions;
  private long counterOfRecordsRead;
  private boolean isTimedOut;
  private boolean isLatest=false;
  private boolean isOldest=false;
  public static final long serialVersionUID=SUID.getID();
  
  // Create an empty instance
  public LogQueryResultset(LogRecordDefinition aLogRecordDefinition) {
    // Single calls on the synchronized list are thread-safe, but iterating it still requires
    // holding the list's own lock.
    mLogRecordList = Collections.synchronizedList(new ArrayList());
  	this.mLogRecordDefinition = aLogRecordDefinition;
  	caughtExceptions=new ArrayList();
  }
  
  /**
   * Returns the live list, so changes made by the caller alter this result.
   */
  public List getResult(){
    return mLogRecordList;
  }
  
  public LogRecordDefinition getLogRecordDefinition(){
    return mLogRecordDefinition;  
  }
  
  public void appendLogrecords(Collection logRecordModels){
    mLogRecordList.addAll(logRecordModels);
  }

  public void appendLogrecord(LogRecord lr){
    mLogRecordList.add(lr);
  }
  
  public boolean hadExceptionsDuringReading(){
    if(caughtExceptions!=null && caughtExceptions.size()>0) return true;
    return false;
  }
  
  public int size(){
    return mLogRecordList.size();
  }
  
  public void setCounterOfRecordsRead(long counter){
    counterOfRecordsRead=counter;
  }
  
  public long getCounterOfRecordsRead(){
    return counterOfRecordsRead;
  }
  
  /**
   * Plain Throwables and wrapped BaseExceptions all go into this one list, so callers may find
   * either kind here.
   */
  public List getExceptionsDuringReading(){
    return caughtExceptions;
  }

  public void addCaughtExceptions(List e){
    caughtExceptions.addAll(e);
  }

  public void addCaughtException(Throwable ex){
    caughtExceptions.add(ex);
  }
  
  public void addBaseException(BaseException e){
    caughtExceptions.add(e);
  }

  public void setTimedOut(boolean timedOut){
    isTimedOut=timedOut;
  }

  public boolean isTimedOut(){
    return isTimedOut;
  }
  
  public boolean isLatest(){
    return isLatest;
  }
    
  public boolean isOldest(){
    return isOldest;
  }
  
  public void setLatest(boolean b){
    isLatest=b;
  }
  
  public void setOldest(boolean b){
    isOldest=b;
  }
  
  public String toString(){
    return "LogQueryResultSet: size="+mLogRecordList.size()+" Exceptions: "+caughtExceptions.toString();
  }
}
