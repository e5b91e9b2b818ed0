/*
 * Serves pages of log records matching a query expression by pulling records one at a time from a
 * BAMLogReader and keeping those the expression accepts. The constructor gathers string search
 * values from the expression tree, and fast search is turned on when it finds any. Each of the
 * four public getters builds a ReadHelper that picks the reader call: a fast match on those values
 * or a plain sequential read. The shared read loop evaluates, counts and optionally times out,
 * then copies the reader's exceptions into the result and sets the latest and oldest flags.
 * getNext and getPrevious have no first-read step and depend on where the reader currently stands.
 */
package com.ixnolor.bam.logcontroller;

import com.sap.exception.BaseException;
import com.sap.tc.logging.Location;
import com.ixnolor.bam.application.RecordSource;
import com.ixnolor.bam.queryexpr.GrepExpression;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.queryexpr.NotExpression;
import com.ixnolor.bam.queryexpr.ParameterDescriptor;
import com.ixnolor.bam.queryexpr.PreDateExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This RecordSource is using a BAMLogReader.
 * It does not directly reads the records from the file, but it utilizes the
 * BAMLogReader.
 */

public class BAMLogReaderRecordSource implements RecordSource{

  private BAMLogReader bamlogReader;
  private LogQueryExpression expression;
  private DownloadSpecs downloadSpecs;
  private boolean isFastSearchable;
  /**
   * Stays null unless isFastSearchable is true; the values are passed as-is to the reader's match
   * calls.
   */
  private String[] fastSearchFor;
  /**
   * Time budget in milliseconds for one read call; it stays 0 when the download specs are not
   * applied and is only consulted when they are.
   */
  private long durationForExecution;

  public BAMLogReaderRecordSource(BAMLogReader bamlogReader,
                                  LogQueryExpression expression,
                                  DownloadSpecs downloadSpecs){
    this.bamlogReader=bamlogReader;
    // A null expression is replaced here, so initFastSearch and every evaluate call always have an
    // object to work on.
    this.expression=(expression!=null) ? expression : new GrepExpression(null);
    this.downloadSpecs=downloadSpecs;
    initFastSearch();

    // downloadSpecs is dereferenced here and in every read, so it must not be null.
    if(downloadSpecs.shouldApplyDownloadSpecs()){
      durationForExecution=downloadSpecs.getTimeBeforeServerReturns();
    }
  }

  /**
   * Fast search is enabled only when at least one string value is found among the leaves. A root
   * that is a NotExpression, or a root with no children, never enables it.
   */
  private void initFastSearch(){
    List fastSearchContainer=new ArrayList();

    if(expression.getqueryType()!=NotExpression.EXPRESSION_TYPE &&
       expression.hasChildren()){
      fastSearchContainer.addAll(getFastSearchParametersOutOfExpression(expression.getChildren()));
    }

    if(fastSearchContainer.size()>0){
      isFastSearchable=true;
      // The untyped list is copied into an array, e.g. two leaves holding "ERROR" and "db" give
      // fastSearchFor = {"ERROR","db"}.
      fastSearchFor=new String[fastSearchContainer.size()];
      for(int i=0;i<fastSearchContainer.size();i++){
        fastSearchFor[i]=(String)fastSearchContainer.get(i);
      }
    }
  }

  /**
   * Recurses through nested expressions. A leaf contributes only if it is neither a NotExpression
   * nor a PreDateExpression, its definition is fast searchable and of type "String"
   * (case-insensitive), and the parameter is String-typed and non-null. Duplicate values are kept.
   */
  private List getFastSearchParametersOutOfExpression(Collection expressions){
    List searchFor=new ArrayList();
    Iterator itr=expressions.iterator();

    while(itr.hasNext()){
      LogQueryExpression expr=(LogQueryExpression)itr.next();

      // A node with children is descended into whatever its own type, so the NotExpression and
      // PreDateExpression checks apply only to leaves.
      if(expr.hasChildren()){
        searchFor.addAll(getFastSearchParametersOutOfExpression(expr.getChildren()));
      }else{
        if(expr.getqueryType()!=NotExpression.EXPRESSION_TYPE &&
           expr.getqueryType()!=PreDateExpression.EXPRESSION_TYPE){
          MonitoredDataDefinition mdd=expr.getMonitoredDataDef();

          if(mdd!=null &&
             mdd.isFastSearchable() &&
             mdd.getMonitoredDataDefinitionType().equalsIgnoreCase("String")){
            Collection paramDescr=expr.getSearchParameters();

            if(paramDescr!=null){
              Iterator paramItr=paramDescr.iterator();

              while(paramItr.hasNext()){
                ParameterDescriptor descr=(ParameterDescriptor)paramItr.next();

                if(descr!=null &&
                   descr.getType()==String.class &&
                   descr.getValue()!=null){
                  searchFor.add(descr.getValue().toString());
                }
              }
            }
          }
        }
      }
    }
    return searchFor;
  }
  
  public LogQueryResultset getLatest(int numRecords){
    ReadHelper readHelper=new ReadHelper(){
        // The flag lives in this helper instance, so each getLatest call starts again with
        // readLatest and then steps back with readPrevious; the fast-search path ignores it.
        boolean isFirstRead=true;
        
        List doRead(){
          List logrecords=new ArrayList();
          
          if(isFastSearchable){
            logrecords=bamlogReader.getPreviousMatch(fastSearchFor);
          }else{
            if(isFirstRead){
              logrecords=bamlogReader.readLatest();
              isFirstRead=false;
            }else{
              logrecords=bamlogReader.readPrevious();
            }
          }
          return logrecords;
        }
        
        int getDirection(){
          return LATEST;
        }
      };
    return read(numRecords,readHelper);
  }

  public LogQueryResultset getOldest(int numRecords){
    ReadHelper readHelper=new ReadHelper(){
        // Same scheme as getLatest in the other direction: readOldest once, then readNext.
        boolean isFirstRead=true;
        
        List doRead(){
          List logrecords=new ArrayList();
          
          if(isFastSearchable){
            logrecords=bamlogReader.getNextMatch(fastSearchFor);
          }else{
            if(isFirstRead){
              logrecords=bamlogReader.readOldest();
              isFirstRead=false;
            }else{
              logrecords=bamlogReader.readNext();
            }
          }
          return logrecords;
        }
        
        int getDirection(){
          return OLDEST;
        }
      };
    return read(numRecords,readHelper);
  }
  
  private LogQueryResultset read(int numRecords,ReadHelper readHelper){
    LogQueryResultset resultSet=new LogQueryResultset(getLogRecordDefinition());
    // Exceptions are cleared first so the result reports only those raised during this read.
    bamlogReader.resetExceptions();
    int counter=0;
    long startTime=System.currentTimeMillis();
    
    // Only records that pass evaluate count towards numRecords. Each doRead result contributes
    // only its first element. With numRecords of 0 or less, the loop never runs and no flags are
    // set.
    while(resultSet.getResult().size()<numRecords){
      List logrecords=readHelper.doRead();
      LogRecord logrecord=null;
      
      if(logrecords!=null && logrecords.size()>0){
        logrecord=(LogRecord)logrecords.get(0);
      }
     
      // The counter also counts the final empty read: a reader yielding 3 records and then nothing
      // gives counter = 4.
      counter++;
      if(logrecord==null) break;
        
      if(expression.evaluate(logrecord)){
        resultSet.appendLogrecord(logrecord);
      }

      // The deadline is checked after a record is processed, so at least one read always happens
      // before a time-out.
      if(downloadSpecs.shouldApplyDownloadSpecs()){
        if(System.currentTimeMillis()>(startTime+durationForExecution)){
          resultSet.setTimedOut(true);
          break;
        }
      }
    }
    
    resultSet.setCounterOfRecordsRead(counter);
    Iterator iter=bamlogReader.getExceptionsDuringReading().iterator();
    
    while(iter.hasNext()){
      Throwable ex=(Throwable)iter.next();
      // Each reader exception is wrapped in a BaseException located at the exception's own class.
      resultSet.addBaseException(new BaseException(Location.getLocation(ex.getClass()),ex));
    }
    
    // A short result that did not time out means the reader ran out. For example, asking NEXT for
    // 10 and getting 4 sets only latest, while a LATEST or OLDEST scan that falls short sets both
    // ends because it covered everything from one end.
    if(!resultSet.isTimedOut() && resultSet.getResult().size()<numRecords){
      if(readHelper.getDirection()==ReadHelper.LATEST ||
         readHelper.getDirection()==ReadHelper.OLDEST){
        resultSet.setLatest(true);
        resultSet.setOldest(true);
      }else if(readHelper.getDirection()==ReadHelper.PREVIOUS){
        resultSet.setOldest(true);
      }else if(readHelper.getDirection()==ReadHelper.NEXT){
        resultSet.setLatest(true);
      }
    }
    
    return resultSet;
  }
  
  /**
   * The direction constants are used only by read to decide which end flags to set.
   */
  private abstract class ReadHelper {
    public static final int PREVIOUS=1;
    public static final int NEXT=2;
    public static final int OLDEST=3;
    public static final int LATEST=4;
    
    abstract int getDirection();
    abstract List doRead();
  }

  public LogQueryResultset getNext(int numRecords){
    ReadHelper readHelper=new ReadHelper(){
        List doRead(){
          List logrecords=new ArrayList();

          if(isFastSearchable){
            logrecords=bamlogReader.getNextMatch(fastSearchFor);
          }else{
            logrecords=bamlogReader.readNext();
          }

          return logrecords;
        }

        int getDirection(){
          return NEXT;
        }
      };
    return read(numRecords,readHelper);
  }

  public LogQueryResultset getPrevious(int numRecords){
    ReadHelper readHelper=new ReadHelper(){
        List doRead(){
          List logrecords=new ArrayList();

          if(isFastSearchable){
            logrecords=bamlogReader.getPreviousMatch(fastSearchFor);
          }else{
            logrecords=bamlogReader.readPrevious();
          }

          return logrecords;
        }

        int getDirection(){
          return PREVIOUS;
        }
      };
    return read(numRecords,readHelper);
  }
  
  public LogRecordDefinition getLogRecordDefinition(){
    return bamlogReader.getLogRecordDefinition();
  }
  
  public void close(){
    bamlogReader.closeLog();
  }
}
