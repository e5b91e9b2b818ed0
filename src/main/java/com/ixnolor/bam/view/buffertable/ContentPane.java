/*
 * Shows the records of logs of one type in a JTable, a page at a time. setQueryExpression builds a
 * LogBufferModel over the nodes' log descriptors, closes any earlier model and listens to the new
 * one to refresh the table. It then works out the shown columns and asks for the oldest page.
 * ColumnManager changes also recompute the columns. close stops that listening and closes the
 * model. RecordTableModel reads rows from the current page and maps each table column to an index
 * of the record definition through mColumns.
 */
package com.ixnolor.bam.view.buffertable;

import com.ixnolor.bam.application.logbuffer.LogBufferModel;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.util.BAMAppException;
import com.ixnolor.bam.view.ColumnManager;
import com.ixnolor.bam.view.ILogViewerApplication;
import com.ixnolor.bam.view.LogFileNode;
import com.ixnolor.bam.view.config.ColumnSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The records of some logs in a table, a page at a time, in the columns their log type shows.
 */
public class ContentPane extends JScrollPane implements ChangeListener {

	private final ILogViewerApplication mApplication;
	private final List mLogFileNodes;
	private final String mLogType;
	private final JTable mTable;
	private final RecordTableModel mTableModel = new RecordTableModel();
	private LogBufferModel mModel;
	private List mColumns = new ArrayList();	// of Integer: the shown columns of the record definition

	public ContentPane(ILogViewerApplication anApplication, List someLogFileNodes, LogQueryExpression anExpression)
			throws BAMAppException {
		mApplication = anApplication;
		mLogFileNodes = someLogFileNodes;
		// The log type comes from the first node, so the list must not be empty.
		mLogType = ((LogFileNode) someLogFileNodes.get(0)).getLogType();
		// The table is built before mModel is set, which is why getRowCount allows a null model.
		mTable = new JTable(mTableModel);
		setViewportView(mTable);
		setQueryExpression(anExpression);
		// This registration lasts until close removes it.
		ColumnManager.getInstance().addChangeListener(this);
	}

	/**
	 * Reads the logs again, from the oldest record, filtered by the expression.
	 */
	public void setQueryExpression(LogQueryExpression anExpression) throws BAMAppException {
		List logs = new ArrayList();
		for (Iterator itr = mLogFileNodes.iterator(); itr.hasNext();) {
			logs.add(((LogFileNode) itr.next()).getLogDescriptor());
		}
		// The new model is built before the old one is closed, so a failing construction leaves
		// the old model in use.
		LogBufferModel model = new LogBufferModel(logs, anExpression, LogBufferModel.Orientation.OLDEST_TO_LATEST);
		if (mModel != null) {
			mModel.close();
		}
		mModel = model;
		mModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				mTableModel.fireTableDataChanged();
				// A model whose error is set marks this pane through the application, on each
				// change.
				if (mModel.getError() != null) {
					mApplication.setErrorIndicator(ContentPane.this);
				}
			}
		});
		// Columns are recomputed before the page request, so the table's structure matches the new
		// model's record definition.
		updateColumns();
		mModel.requestPage(LogBufferModel.OLDEST);
	}

	/** The columns of the record definition that the log type shows, in their order. */
	private void updateColumns() {
		final Map settings = (Map) mApplication.getViewConfiguration().getColumnSettings().get(mLogType);
		final List definitions = mModel.getLogRecordDefinition().getMonitoredDataDefinitions();
		List shown = new ArrayList();
		for (int i = 0; i < definitions.size(); i++) {
			String id = ((MonitoredDataDefinition) definitions.get(i)).getMonitoredDataDefinitionID();
			ColumnSettings column = settings == null ? null : (ColumnSettings) settings.get(id);
			// A column is shown when it has no setting, including when the log type has no
			// settings at all; only a setting with isDefaultDisplay false hides it.
			if (column == null || column.isDefaultDisplay()) {
				shown.add(Integer.valueOf(i));
			}
		}
		// Collections.sort is stable, so columns with equal order, such as those without a
		// setting, keep their definition order. With display orders 2 and 1, the column with 1
		// comes first.
		Collections.sort(shown, new Comparator() {
			public int compare(Object aFirst, Object aSecond) {
				return order(settings, definitions, aFirst) - order(settings, definitions, aSecond);
			}
		});
		mColumns = shown;
		mTableModel.fireTableStructureChanged();
	}

	private static int order(Map someSettings, List someDefinitions, Object anIndex) {
		String id = ((MonitoredDataDefinition) someDefinitions.get(((Integer) anIndex).intValue())).getMonitoredDataDefinitionID();
		ColumnSettings column = someSettings == null ? null : (ColumnSettings) someSettings.get(id);
		// Columns without a setting get Integer.MAX_VALUE and sort after every set one.
		return column == null ? Integer.MAX_VALUE : column.getDisplayOrder();
	}

	public void stateChanged(ChangeEvent aColumnChange) {
		updateColumns();
	}

	public LogBufferModel getLogBufferModel() {
		return mModel;
	}

	public List getLogFileNodes() {
		return mLogFileNodes;
	}

	public String getLogType() {
		return mLogType;
	}

	public JTable getTable() {
		return mTable;
	}

	public void close() {
		ColumnManager.getInstance().removeChangeListener(this);
		mModel.close();
	}

	private class RecordTableModel extends AbstractTableModel {

		private MonitoredDataDefinition definition(int aColumn) {
			return (MonitoredDataDefinition) mModel.getLogRecordDefinition().getMonitoredDataDefinitions()
					.get(((Integer) mColumns.get(aColumn)).intValue());
		}

		public int getRowCount() {
			return mModel == null ? 0 : mModel.getPage().size();
		}

		public int getColumnCount() {
			return mColumns.size();
		}

		public String getColumnName(int aColumn) {
			return definition(aColumn).getDisplayName();
		}

		public Object getValueAt(int aRow, int aColumn) {
			LogRecord record = (LogRecord) mModel.getPage().get(aRow);
			// The table column index is mapped through mColumns to the record's monitored data
			// index.
			return record.getMonitoredDataAt(((Integer) mColumns.get(aColumn)).intValue()).getValue();
		}
	}
}
