package com.ixnolor.bam.application;

import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.queryexpr.LogQueryExpression;

import java.util.Collection;

/**
 * A condition on one column of the records a log window shows.
 */
public class Filter {

	private final MonitoredDataDefinition mColumn;
	private final LogQueryExpression mExpression;

	public Filter(MonitoredDataDefinition aColumn, LogQueryExpression anExpression) {
		mColumn = aColumn;
		mExpression = anExpression;
	}

	public MonitoredDataDefinition getColumn() {
		return mColumn;
	}

	public LogQueryExpression getExpression() {
		return mExpression;
	}

	/** The parameters of the filter's expression, with the values it searches for. */
	public Collection getParameterDescriptors() {
		return mExpression.getSearchParameters();
	}
}
