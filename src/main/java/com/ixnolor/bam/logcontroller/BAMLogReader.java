/*
 * Declares what callers do with a log reader: single-record navigation and match searches
 * returning lists, facts about the log and its files, severity and encoding settings, exception
 * state of the latest read, and copying the reader for another LogId.
 */
package com.ixnolor.bam.logcontroller;

import com.sap.tc.logging.FormatterType;
import com.sap.tc.logging.interfaces.IReadableLog;
import com.ixnolor.bam.application.LogId;

import java.util.List;

/**
 * Extending Cloneable lets implementations copy themselves through Object.clone, as
 * AbstractBAMLogReader.createBAMLogReader does.
 */
public interface BAMLogReader extends Cloneable
{
    public abstract LogRecordDefinition getLogRecordDefinition();

    /**
     * In AbstractBAMLogReader these reads return an empty list instead of throwing when reading
     * fails, and the failure is kept in the exception state below.
     */
    public abstract List readOldest();

    public abstract List readLatest();

    public abstract List readNext();

    public abstract List readPrevious();

    public abstract List getNextMatch(String[] match);

    public abstract List getPreviousMatch(String[] match);

    public abstract LogId getLogId();

    /**
     * Get visible log name
     */
    public abstract String getLogDisplayName();

    public abstract String getLogName();

    /**
     * Get file limit for this log
     */
    public abstract int getFileLimit();

    /**
     * Get number of files for this log
     */
    public abstract int getFileCount();

    /**
     * In AbstractBAMLogReader this gives a copy with its own readable log, bound to the given
     * LogId.
     */
    public abstract BAMLogReader createBAMLogReader(LogId logId);

    public abstract void handleDataSourceNotFoundException(Exception ex);

    public abstract void addException(Throwable e);

    public abstract void resetExceptions();

    public abstract FormatterType getFormatterType();

    public abstract String getSeverity();

    public abstract void setSeverity(String newSev);

    public abstract String getEncoding();

    public abstract void setEncoding(String newEnc);

    public abstract Exception getExceptionOfLastRead();

    public abstract List getExceptionsDuringReading();

    public abstract boolean hadExceptionsDuringReading();

    public abstract String getLogType();

    public abstract long getLastModified();

    public abstract String getDataSourceName();

    public abstract boolean hasFatalExceptions();

    public abstract int getNumberOfLogRecordsWritten();

    public abstract boolean areLoggingAttributesEditable();

    public abstract long length();

    public abstract IReadableLog getLog();

    public abstract void closeLog();

    public abstract String getAbsoluteLogPattern();
}
