package com.ixnolor.bam.application;

import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogRecordDefinition;

/**
 * A source of log records that is browsed page by page, from either end and in both directions
 * from the current position.
 */
public interface RecordSource {

	LogRecordDefinition getLogRecordDefinition();

	LogQueryResultset getOldest(int numRecords);

	LogQueryResultset getLatest(int numRecords);

	LogQueryResultset getNext(int numRecords);

	LogQueryResultset getPrevious(int numRecords);
}
