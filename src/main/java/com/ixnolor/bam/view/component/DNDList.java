/*
 * A JList whose entries the user reorders by dragging them within the list. The transfer handler
 * records the dragged entry's index when the drag starts. It accepts only string drops while that
 * index is set. On drop it removes the entry from the list's DefaultListModel and inserts it at
 * the drop point.
 */
package com.ixnolor.bam.view.component;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * A list whose entries the user moves by dragging them to another place of the list.
 */
public class DNDList extends JList {

	public DNDList() {
		setDragEnabled(true);
		setDropMode(DropMode.INSERT);
		setTransferHandler(new TransferHandler() {
			// Index of the entry being dragged from this list, or -1 when no such drag is under
			// way; canImport refuses every drop while it is -1.
			private int mFrom = -1;

			public int getSourceActions(JComponent c) {
				return MOVE;
			}

			protected Transferable createTransferable(JComponent c) {
				mFrom = getSelectedIndex();
				return new StringSelection(String.valueOf(getSelectedValue()));
			}

			public boolean canImport(TransferSupport support) {
				return support.isDrop() && support.isDataFlavorSupported(DataFlavor.stringFlavor) && mFrom >= 0;
			}

			public boolean importData(TransferSupport support) {
				if (!canImport(support)) {
					return false;
				}
				// The cast means the list must be given a DefaultListModel before a drop; any
				// other model throws ClassCastException here.
				DefaultListModel model = (DefaultListModel) getModel();
				int to = ((JList.DropLocation) support.getDropLocation()).getIndex();
				Object moved = model.remove(mFrom);
				// The drop index is taken before the removal, which shifts later entries up by
				// one, so a drop below the source moves back one: from 1 dropped at 4 removes
				// entry 1 and inserts at 3, just before the entry that was at 4.
				to = to > mFrom ? to - 1 : to;
				model.add(to, moved);
				setSelectedIndex(to);
				// Cleared so a later drop that did not start in this list is refused.
				mFrom = -1;
				return true;
			}
		});
	}
}
