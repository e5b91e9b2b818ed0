package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;

import java.io.Serializable;
import java.util.Collection;

/**
 * A condition on log records: a single search on one monitored data, or a composite of other
 * expressions. Expressions travel from the client to the server with a query.
 */
public interface LogQueryExpression extends Serializable {

    boolean evaluate(LogRecord aLogRecord);

    /**
     * @return the type code of the expression, e.g. GrepExpression.EXPRESSION_TYPE
     */
    int getqueryType();

    boolean hasChildren();

    Collection getChildren();

    /**
     * @return the monitored data the expression searches, <code>null</code> for a composite
     */
    MonitoredDataDefinition getMonitoredDataDef();

    /**
     * @return Collection of {@link ParameterDescriptor} objects.
     */
    Collection getSearchParameters();

    ParameterDescriptor getSearchParameter(String paramName);

    String printExpression();
}
