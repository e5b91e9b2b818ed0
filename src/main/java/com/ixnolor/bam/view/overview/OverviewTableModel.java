package com.ixnolor.bam.view.overview;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.view.LogFileNode;
import com.ixnolor.bam.view.table.TableSorter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * The logs of the overview table, one row a log; empty logs and logs without a file are left out
 * while the overview hides them.
 */
public class OverviewTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = { "Log", "Type", "Server", "Node", "Size", "Last modified" };

	private final boolean mStandalone;
	private final Set mAllNodes = new LinkedHashSet();
	private List mRows = new ArrayList();
	private TableSorter mSorter;

	/**
	 * @param isStandalone	the node column shows the host of a standalone server, else the
	 *			cluster node
	 */
	public OverviewTableModel(boolean isStandalone) {
		mStandalone = isStandalone;
	}

	public void setSorter(TableSorter aSorter) {
		mSorter = aSorter;
	}

	/** Takes the rows to show anew, as nodes come and go or hiding empty logs changes. */
	public void fireTableChanged(TableModelEvent anEvent) {
		List rows = new ArrayList();
		for (Iterator itr = mAllNodes.iterator(); itr.hasNext();) {
			Object node = itr.next();
			if (!OverviewFacade.isHidden((LogFileNode) node)) {
				rows.add(node);
			}
		}
		mRows = rows;
		super.fireTableChanged(anEvent);
	}

	public void addRow(LogFileNode aNode) {
		mAllNodes.add(aNode);
		fireTableDataChanged();
	}

	public void removeRow(LogDescriptor aLogDescriptor) {
		mAllNodes.remove(getLogFileNode(aLogDescriptor));
		fireTableDataChanged();
	}

	public void clear() {
		mAllNodes.clear();
		fireTableDataChanged();
	}

	/** The node of a row of the table's view (sorted), or null. */
	public LogFileNode getLogFileNode(int aViewRow) {
		int row = mSorter == null ? aViewRow : mSorter.modelIndex(aViewRow);
		return row < 0 || row >= mRows.size() ? null : (LogFileNode) mRows.get(row);
	}

	public LogFileNode getLogFileNode(LogDescriptor aLogDescriptor) {
		for (Iterator itr = mAllNodes.iterator(); itr.hasNext();) {
			LogFileNode node = (LogFileNode) itr.next();
			if (node.getLogDescriptor().equals(aLogDescriptor)) {
				return node;
			}
		}
		return null;
	}

	public Set getAllFileNode() {
		return new LinkedHashSet(mAllNodes);
	}

	public void rowStateChanged(LogFileNode aNode) {
		fireTableDataChanged();
	}

	public int getRowCount() {
		return mRows.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int aColumn) {
		return aColumn == 3 && mStandalone ? "Host" : COLUMNS[aColumn];
	}

	public Object getValueAt(int aRow, int aColumn) {
		LogFileNode node = (LogFileNode) mRows.get(aRow);
		LogDescriptor log = node.getLogDescriptor();
		switch (aColumn) {
		case 0:
			return node;
		case 1:
			return node.getLogType();
		case 2:
			return log.getApplicationName();
		case 3:
			return mStandalone ? log.getHostName() : log.getClusterNodeID();
		case 4:
			return log.getAttribute("Length");
		default:
			Long time = (Long) log.getAttribute("LastModified");
			return time == null || time.longValue() == 0 ? null : new Date(time.longValue());
		}
	}
}
