package com.ixnolor.bam.application;

import com.ixnolor.bam.queryexpr.AndExpression;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.queryexpr.ParameterDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The filters of the log windows; together they are the query expression of their sessions.
 */
public class FilterAndSearchHandler {

	private final List mFilters = new ArrayList();

	/**
	 * Adds a filter; one whose parameters lack a value is refused.
	 *
	 * @return whether the filter was added
	 */
	public boolean addFilter(Filter aFilter) {
		for (Iterator itr = aFilter.getParameterDescriptors().iterator(); itr.hasNext();) {
			Object value = ((ParameterDescriptor) itr.next()).getValue();
			if (value == null || value.toString().trim().length() == 0) {
				return false;
			}
		}
		mFilters.add(aFilter);
		return true;
	}

	public void removeFilter(int anIndex) {
		mFilters.remove(anIndex);
	}

	public List getFilters() {
		return Collections.unmodifiableList(mFilters);
	}

	public int getFilterCount() {
		return mFilters.size();
	}

	/** The filters' expressions, all of which a record must meet; null without filters. */
	public LogQueryExpression getQueryExpression() {
		if (mFilters.isEmpty()) {
			return null;
		}
		AndExpression expression = new AndExpression();
		for (Iterator itr = mFilters.iterator(); itr.hasNext();) {
			expression.addChild(((Filter) itr.next()).getExpression());
		}
		return expression;
	}
}
