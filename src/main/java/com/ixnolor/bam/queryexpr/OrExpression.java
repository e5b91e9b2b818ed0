/*
 * Combines child query expressions with OR. evaluate checks the children in list order against one
 * log record, and printExpression joins each child's printed form, each wrapped in parentheses,
 * with " OR ". The children are the list held by CompositeQueryExpression.
 */
package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.util.SUID;

import java.util.Iterator;

/**
 * Implements a composite query expression that is in "or search" relation with
 * its children
 */
public class OrExpression extends CompositeQueryExpression {

    public static final String OPERATION_DISPLAY_NAME = "Or Search";

    public static final long serialVersionUID = SUID.getID();
    
    /**
     * Evaluates to true if at least one child evaluates to true.
     */
    @Override
    public boolean evaluate(LogRecord aLogRecord) {
        LogQueryExpression expr;
        Iterator itr = getChildren().iterator();

        // Stops at the first child that matches, so later children are not evaluated for this
        // record.
        while (itr.hasNext()) {
            expr = (LogQueryExpression) itr.next();

            if ((expr.evaluate(aLogRecord))) {
                return true;
            }
        }

        // Also reached when there are no children, so an empty OR matches nothing.
        return false;
    }

    public String printExpression() {
        StringBuffer exp = new StringBuffer("(");

        Object[] children = getChildren().toArray();

        exp.append(new StringBuffer().append(
                ((LogQueryExpression) children[0]).printExpression()).append(
                ")").toString());

        // The first child opens the text without a separator. For example, children printing "a"
        // and "b" give "(a) OR (b)".
        for (int i = 1; i < children.length; i++) {
            exp.append(new StringBuffer().append(" OR (").append(
                    ((LogQueryExpression) children[i]).printExpression())
                    .append(")").toString());
        }

        return exp.toString();
    }
}
