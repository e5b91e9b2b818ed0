/*
 * A table model that wraps another and shows its rows in sorted order through a list of model row
 * indices. It listens to the wrapped model and rebuilds that list on every change, then passes the
 * change on as a whole-table event. A header click calls sortByColumn, which sets the column and
 * direction, resorts and fires. Cell values are read from the wrapped model at the mapped row, and
 * column count, names and classes pass straight through.
 */
package com.ixnolor.bam.view.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by a column; a click on a column's header sorts by it,
 * a second click turns the order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private final TableModel mModel;
	/**
	 * Entry i is the model row shown at view row i; until a column is chosen it is 0, 1, 2 and so
	 * on in model order.
	 */
	private List mViewToModel = new ArrayList();	// of Integer
	/**
	 * -1 means no column is chosen, and sort keeps model order.
	 */
	private int mSortColumn = -1;
	private boolean mAscending = true;

	public TableSorter(TableModel aModel) {
		mModel = aModel;
		mModel.addTableModelListener(this);
		sort();
	}

	public TableModel getModel() {
		return mModel;
	}

	/** The row of the model shown in a row of the view; -1 stays -1. */
	public int modelIndex(int aViewRow) {
		return aViewRow < 0 || aViewRow >= mViewToModel.size() ? -1 : ((Integer) mViewToModel.get(aViewRow)).intValue();
	}

	/** Orders two values of a column; values that are not Comparable by their text. */
	protected int compare(Object aFirst, Object aSecond) {
		if (aFirst == null || aSecond == null) {
			// A null sorts before any value and two nulls are equal: (null, "x") gives 0 - 1 = -1.
			return (aFirst == null ? 0 : 1) - (aSecond == null ? 0 : 1);
		}
		// compareTo is used only between values of one class, so mixed classes such as a Long and
		// a String never reach it and are compared as text instead.
		if (aFirst instanceof Comparable && aFirst.getClass() == aSecond.getClass()) {
			return ((Comparable) aFirst).compareTo(aSecond);
		}
		return aFirst.toString().compareToIgnoreCase(aSecond.toString());
	}

	private void sort() {
		List rows = new ArrayList();
		for (int i = 0; i < mModel.getRowCount(); i++) {
			rows.add(Integer.valueOf(i));
		}
		if (mSortColumn >= 0) {
			// Collections.sort is stable, so rows equal in the column keep model order, in either
			// direction, since the descending case only negates the result.
			Collections.sort(rows, new Comparator() {
				public int compare(Object aFirst, Object aSecond) {
					int order = TableSorter.this.compare(mModel.getValueAt(((Integer) aFirst).intValue(), mSortColumn),
							mModel.getValueAt(((Integer) aSecond).intValue(), mSortColumn));
					return mAscending ? order : -order;
				}
			});
		}
		mViewToModel = rows;
	}

	public void sortByColumn(int aColumn) {
		// Clicking column 2 sorts it ascending; clicking 2 again turns it descending; then
		// clicking 3 starts ascending again.
		mAscending = aColumn != mSortColumn || !mAscending;
		mSortColumn = aColumn;
		sort();
		fireTableDataChanged();
	}

	public void addMouseListenerToHeaderInTable(final JTable aTable) {
		aTable.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The x position gives a view column, converted to the model column so moved
				// columns sort by their own data; a click beside every column gives -1 and is
				// ignored.
				int column = aTable.convertColumnIndexToModel(aTable.getColumnModel().getColumnIndexAtX(e.getX()));
				if (column >= 0) {
					sortByColumn(column);
				}
			}
		});
	}

	public void tableChanged(TableModelEvent e) {
		// Resorting comes first so listeners told of the change read rows in the new order; the
		// event built from this source alone marks all rows as changed.
		sort();
		fireTableChanged(new TableModelEvent(this));
	}

	public int getRowCount() {
		return mViewToModel.size();
	}

	public int getColumnCount() {
		return mModel.getColumnCount();
	}

	public String getColumnName(int aColumn) {
		return mModel.getColumnName(aColumn);
	}

	public Class getColumnClass(int aColumn) {
		return mModel.getColumnClass(aColumn);
	}

	public Object getValueAt(int aRow, int aColumn) {
		return mModel.getValueAt(modelIndex(aRow), aColumn);
	}
}
