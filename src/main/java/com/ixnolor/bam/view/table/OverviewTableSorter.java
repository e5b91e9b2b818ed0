package com.ixnolor.bam.view.table;

import com.ixnolor.bam.view.LogFileNode;

import javax.swing.table.TableModel;

/**
 * Sorts the overview's logs; the log column by the names of the logs.
 */
public class OverviewTableSorter extends TableSorter {

	public OverviewTableSorter(TableModel anOverviewTableModel) {
		super(anOverviewTableModel);
	}

	protected int compare(Object aFirst, Object aSecond) {
		if (aFirst instanceof LogFileNode && aSecond instanceof LogFileNode) {
			return aFirst.toString().compareToIgnoreCase(aSecond.toString());
		}
		return super.compare(aFirst, aSecond);
	}
}
