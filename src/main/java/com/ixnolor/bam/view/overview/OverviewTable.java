/*
 * A JTable for the overview that draws every cell holding a LogFileNode with an icon picked by the
 * node's log type and state. Other cells keep the default rendering with no icon. Clearing and row
 * removal go to the OverviewTableModel, reached through a TableSorter when the table's model is
 * one. The selected rows are read through the table's own getValueAt, so the nodes come in the
 * order the view shows.
 */
package com.ixnolor.bam.view.overview;

import com.ixnolor.bam.view.LogFileNode;
import com.ixnolor.bam.view.table.TableSorter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The overview table: a row a log, the log shown with the icon of its format and state.
 */
public class OverviewTable extends JTable {

	public OverviewTable(TableModel aModel) {
		super(aModel);
		setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// The renderer component is reused for every cell, so the icon must be cleared for
				// cells that are not nodes, or they would show the icon last drawn.
				setIcon(value instanceof LogFileNode ? icon((LogFileNode) value) : null);
				return this;
			}
		});
	}

	private static ImageIcon icon(LogFileNode aNode) {
		String type = String.valueOf(aNode.getLogType());
		// Picks the icon column: ASCIILog 1, SATTrace 2, SQLTrace 3, and any other type, a null
		// type included, falls to column 0.
		int format = type.equals("ASCIILog") ? 1 : type.equals("SATTrace") ? 2 : type.equals("SQLTrace") ? 3 : 0;
		ImageIcon[][] icons = {
				{ OverviewWrapper.closed_sapjIcon, OverviewWrapper.closed_asciiIcon, OverviewWrapper.closed_satIcon, OverviewWrapper.closed_sqlIcon },
				{ OverviewWrapper.empty_sapjIcon, OverviewWrapper.empty_asciiIcon, OverviewWrapper.empty_satIcon, OverviewWrapper.empty_sqlIcon },
				{ OverviewWrapper.opened_sapjIcon, OverviewWrapper.opened_asciiIcon, OverviewWrapper.opened_satIcon, OverviewWrapper.opened_sqlIcon },
				{ OverviewWrapper.filelessIcon, OverviewWrapper.filelessIcon, OverviewWrapper.filelessIcon, OverviewWrapper.fileless_sqlIcon } };
		// getState() picks the row, so a state must be 0 to 3; any other value throws
		// ArrayIndexOutOfBoundsException.
		return icons[aNode.getState()][format];
	}

	private OverviewTableModel getOverviewTableModel() {
		TableModel model = getModel();
		// Unwraps the sorter so calls reach the model whose rows these are, whether or not the
		// table is sorted.
		return (OverviewTableModel) (model instanceof TableSorter ? ((TableSorter) model).getModel() : model);
	}

	public void clear() {
		getOverviewTableModel().clear();
	}

	public void removeSelectedRow() {
		// getLogFileNode(int) maps the view row through the model's sorter, so the sorted
		// selection finds its node; with no selection the row is -1, which gives null, and nothing
		// is removed.
		LogFileNode node = getOverviewTableModel().getLogFileNode(getSelectedRow());
		if (node != null) {
			getOverviewTableModel().removeRow(node.getLogDescriptor());
		}
	}

	/** The LogFileNodes of the selected rows. */
	public List getSelectedLogFileRows() {
		List nodes = new ArrayList();
		int[] rows = getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			nodes.add(getValueAt(rows[i], 0));
		}
		return nodes;
	}
}
