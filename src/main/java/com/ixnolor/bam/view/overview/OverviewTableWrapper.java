package com.ixnolor.bam.view.overview;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.util.LogTypeEnumeration;
import com.ixnolor.bam.view.ILogViewerApplication;
import com.ixnolor.bam.view.LogApplicationNode;
import com.ixnolor.bam.view.LogFileNode;
import com.ixnolor.bam.view.table.OverviewTableSorter;
import com.ixnolor.bam.view.table.TableSorter;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;

/**
 * 
 * This class is introduced to hide the
 * fact of how each log is represented in the overview table. The table displays
 * LogFileNode instances- each containing actual log descriptor. Access this fact
 * as a log descriptor.
 */
public class OverviewTableWrapper extends OverviewWrapper {

	/**
	 * These fields are static, so every new wrapper replaces the table, model and sorter for all
	 * instances. That lets the static directOpen and openDirectLog and the static nested listeners
	 * reach them without a wrapper reference.
	 */
	static OverviewTable mOverviewTable;
	private static OverviewTableModel mOverviewTableModel;
	/**
	 * Maps each archive node added through addArchiveNodes to the log node it was added for.
	 * Unlike the table fields, this map belongs to one instance.
	 */
	private Map mArchiveNodes = new HashMap();
	private static TableSorter mTableSorter;

	/**
	 * Creates a new overview table wrapper.
	 * 
	 * @param application
	 *            The wrapped application
	 */
	public OverviewTableWrapper(ILogViewerApplication application,
			boolean isStandalone) {

		// The superclass stores the application and the standalone flag in static fields before
		// the model is built here.
		super(application, isStandalone);

		// The model must exist before createTableWithSorting, because the sorter wraps it.
		mOverviewTableModel = new OverviewTableModel(isStandalone);

		createTableWithSorting();
		// create mouse listener
		mOverviewTable.addMouseListener(new OverviewTableMouseListener(this));
		// Both listeners receive every press on the table: one handles selecting and opening, the
		// other handles the popup menu.
		mOverviewTable.addMouseListener(new OverviewTablePopupMenu(this));

		// create key listener
		mOverviewTable.addKeyListener(new OverviewTableKeyListener(this));
	}

	private void createTable() {
		mOverviewTable = new OverviewTable(mOverviewTableModel);
	}

	/**
	 * Order matters here. The sorter wraps the model, the table displays the sorter rather than
	 * the model, the model gets a reference back to the sorter, and clicking the header then
	 * sorts.
	 */
	private void createTableWithSorting() {
		mTableSorter = new OverviewTableSorter(mOverviewTableModel);
		mOverviewTable = new OverviewTable(mTableSorter);
		mOverviewTableModel.setSorter(mTableSorter);
		mTableSorter.addMouseListenerToHeaderInTable(mOverviewTable);
	}

	/*
	 * @see com.ixnolor.bam.view.overview.OverviewWrapper#getComponent()
	 */
	public JComponent getComponent() {
		return mOverviewTable;
	}

	/*
	 * @see com.ixnolor.bam.view.overview.OverviewWrapper#populate()
	 */
	public void populate() throws RemoteException, NotBoundException,
			MalformedURLException, Exception {

		// This wrapper is never filled in bulk; rows arrive only through add() and
		// addArchiveNodes().
		throw new UnsupportedOperationException();
	}

	/*
	 * @see com.ixnolor.bam.view.overview.OverviewWrapper#clear()
	 */
	public void clear() {
		mOverviewTable.clear();
	}

	/*
	 * @see com.ixnolor.bam.view.overview.OverviewWrapper#setFocus()
	 */
	public void setFocus() {
		mOverviewTable.requestFocus();
	}

	/*
	 * @see com.ixnolor.bam.view.overview.OverviewWrapper#removeLogFile(com.ixnolor.bam.application.LogDescriptor)
	 */
	public void removeLogFile(LogDescriptor logDescriptor) {
		mOverviewTableModel.removeRow(logDescriptor);
	}

	/*
	 * @see com.ixnolor.bam.view.overview.OverviewWrapper#removeSelectedLogFile()
	 */
	public void removeSelectedLogFile() {

		// get descriptor
		LogFileNode logFileNode = getSelectedLogFileNode();
		// Null means no row is selected. The user is told, and nothing is unregistered.
		if (logFileNode == null) {
			JOptionPane.showMessageDialog(mApplication.getFrame(), "Please select a log first.");
			return;
		}

		LogDescriptor logDescriptor = logFileNode
				.getLogDescriptor();

		// get host descriptor (null if none could be found)
		HostDescriptor hostDescriptor = getSelectedHostDescriptor();

		// The host descriptor may be null and is passed on as is. The row leaves the table only
		// after the application has unregistered the log.
		mApplication.unregister(hostDescriptor, logDescriptor);
		mOverviewTable.removeSelectedRow();

	}

	/**
	 * Looks for the host that the currently selected log object belongs to and
	 * returns its host descriptor.
	 * 
	 * @return HostDescriptor instance of the host that the selected log belongs
	 *         to.
	 */
	public HostDescriptor getSelectedHostDescriptor() {

		HostDescriptor hostDescriptor = null;

		// A missing selection, an unset view configuration or a node without a host descriptor all
		// end in an exception that is swallowed here, so the method returns null.
		try {

			// get selected log descriptor
			LogDescriptor logDescriptor = getSelectedLogFileNode().getLogDescriptor();
			// get application (host) name from log descriptor
			Collection appNodeList = mViewConfiguration.getMonitoredApplications();
			Iterator itr = appNodeList.iterator();
			String key = logDescriptor.getApplicationName();
			LogApplicationNode appNode;
			while (itr.hasNext()) {

				appNode = (LogApplicationNode) itr.next();

				// check if keys are the same
				if (appNode.getHostDescriptor().getApplicationName().equals(
						key)) {

					hostDescriptor = appNode.getHostDescriptor();

					// The first monitored application whose name matches the log's application
					// name wins.
					break;
				}
			}
		}

		// ignore exceptions (if no descriptor could be found, a null object
		// will be retrieved)
		catch (Exception exception) {

		}

		return hostDescriptor;
	}

	/**
	 * Returns the cluster ID of the selected log file.
	 * 
	 * @return The cluster ID if a log was selected and there is a cluster ID
	 *         available. Null otherwise.
	 */
	public String getSelectionClusterID() {

		String hostName = null;

		try {

			// get selected log descriptor
			LogDescriptor logDescriptor = getSelectedLogFileNode().getLogDescriptor();

			// Standalone mode reports the descriptor's host name; otherwise it reports the cluster
			// node ID. With no selection, the result is null.
			if (isStandalone()) {

				hostName = logDescriptor.getHostName();
			} else {

				hostName = logDescriptor.getClusterNodeID();
			}

		}

		// ignore exception
		catch (Exception exception) {

		}

		return hostName;
	}

	public LogDescriptor getSelectedLogDescriptor() {
		LogFileNode logFileNode = getSelectedLogFileNode();
		if (null != logFileNode) {
			return logFileNode.getLogDescriptor();
		}
		
		return null;
	}

	/**
	 * Passes the table's selected row index, which is -1 when nothing is selected.
	 */
	public LogFileNode getSelectedLogFileNode() {
		return mOverviewTableModel.getLogFileNode(mOverviewTable
				.getSelectedRow());
	}

	/**
	 * Selects the last row of the view and opens it. This requires at least one row: with none,
	 * the interval is (-1, -1).
	 */
	public static void directOpen() {
		int rows = mOverviewTable.getRowCount();
		mOverviewTable.setRowSelectionInterval(rows - 1, rows - 1);

		openDirectLog(mOverviewTable.getSelectedRow());

	}

	public static void openDirectLog(int selRow) {
		LogFileNode fileNode = mOverviewTableModel.getLogFileNode(selRow);

		// An EMPTY node is not opened directly. A fresh descriptor is fetched from its log
		// depot by object name and wrapped in a new node, and the node in the table is left
		// unchanged.
		if (fileNode.getState() == LogFileNode.EMPTY) {

			LogDescriptor ld = fileNode.getLogDescriptor().getLogDepot()
					.getLogDescriptor(
							fileNode.getLogDescriptor().getObjectName());
			fileNode = new LogFileNode(ld);
		}

		if (null != fileNode) {
			List selectedFileNodes = new ArrayList();
			selectedFileNodes.add(fileNode);
			// Unlike openLog, no wait cursor is set around this call.
			mApplication.displayLogs(selectedFileNodes);
		}

	}

	private static class OverviewTableMouseListener extends MouseAdapter {

		private final OverviewTableWrapper overviewTableWrapper;

		private OverviewTableMouseListener(
				OverviewTableWrapper overviewTableWrapper) {
			this.overviewTableWrapper = overviewTableWrapper;
		}

		/**
		 * Reads the table's current selection rather than the clicked point. A double click
		 * delivers two presses, with click counts 1 and 2, so SelectLog runs before openLog.
		 */
		public void mousePressed(MouseEvent e) {

			// determine the row that was clicked
			int selRow = mOverviewTable.getSelectedRow();

			if (selRow != -1) {

				// select the log on single click, open it on double click
				if (e.getClickCount() == 1)
					overviewTableWrapper.SelectLog(selRow);

				if (e.getClickCount() == 2)
					overviewTableWrapper.openLog(selRow);
			}
		}
	}
	
	static class OverviewTableKeyListener extends KeyAdapter {

		private final OverviewTableWrapper overviewTableWrapper;

		OverviewTableKeyListener(OverviewTableWrapper overviewTableWrapper) {
			this.overviewTableWrapper = overviewTableWrapper;
		}

		/**
		 * JTable.getSelectedRow returns the lowest selected index, so Enter with several rows
		 * selected opens only that one.
		 */
		public void keyPressed(KeyEvent e) {

			// open the log (if one is selected)
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {

				// determine the selected row
				int selRow = mOverviewTable.getSelectedRow();

				if (selRow != -1)
					overviewTableWrapper.openLog(selRow);
			}
		}
	}
		
	public void SelectLog(int selRow) {

		// Whenever more than one row is selected, the SAPJLOG type is reported, whatever the rows'
		// own types are.
		if (mOverviewTable.getSelectedRows().length > 1) {
			mApplication.logSelected(LogTypeEnumeration.SAPJLOG.toString());
			return;
		}
		LogFileNode logFileNode = mOverviewTableModel.getLogFileNode(selRow);
		if (null != logFileNode) {
			mApplication.logSelected(logFileNode.getLogType());
		}

	}

	public void openLog(int selRow) {

		LogFileNode fileNode = mOverviewTableModel.getLogFileNode(selRow);

		// Same EMPTY re-fetch as in openDirectLog.
		if (fileNode.getState() == LogFileNode.EMPTY) {

			LogDescriptor ld = fileNode.getLogDescriptor().getLogDepot()
					.getLogDescriptor(
							fileNode.getLogDescriptor().getObjectName());
			fileNode = new LogFileNode(ld);
		}

		if (null != fileNode) {
			// displayLogs runs on the calling thread, so the wait cursor stays visible while it
			// works.
			setCursorType(Cursor.WAIT_CURSOR);
			List selectedFileNodes = new ArrayList();
			selectedFileNodes.add(fileNode);
			mApplication.displayLogs(selectedFileNodes);
			setCursorType(Cursor.DEFAULT_CURSOR);
		}
	}

	private static class OverviewTablePopupMenu extends MouseAdapter {

		private final OverviewTableWrapper overviewTableWrapper;

		private OverviewTablePopupMenu(
				OverviewTableWrapper overviewTableWrapper) {
			this.overviewTableWrapper = overviewTableWrapper;
		}

		/**
		 * Swing raises the popup trigger on press on some platforms and on release on others. Both
		 * are checked, and isPopupTrigger lets only one of them show the menu.
		 */
		public void mousePressed(MouseEvent e) {
			showPopupMenu(e);
		}

		public void mouseReleased(MouseEvent e) {
			showPopupMenu(e);
		}

		private void showPopupMenu(MouseEvent e) {

			// is this the popup trigger ?
			if (e.isPopupTrigger()) {

				// create action listener
				TableSelectActionListener anActionListener = overviewTableWrapper.new TableSelectActionListener();

				// create popup menu with options to display the currently
				// selected logs
				JPopupMenu aPopupMenu = new JPopupMenu();

				// is a log selected currently ?
				int selRow = mOverviewTable.getSelectedRow();
				// With a selection, the full menu is built. Without one, only the tree toggle is
				// offered.
				if (selRow >= 0) {
					JMenuItem aMenuItem;

					List selLogFiles = mOverviewTable
							.getSelectedLogFileRows();
					String menuName;
					// Selecting several log rows changes only the label; the action command stays
					// "Display Logs" either way.
					if (selLogFiles != null && selLogFiles.size() > 1) {
						menuName = "Merge files and display";
					} else {
						menuName = "Display file";
					}
					aMenuItem = new JMenuItem(menuName);
					// Action command strings must match those tested in TableSelectActionListener
					// exactly.
					aMenuItem.setActionCommand("Display Logs");
					aMenuItem.addActionListener(anActionListener);
					aPopupMenu.add(aMenuItem);

					aPopupMenu.addSeparator();

					aMenuItem = new JMenuItem("Refresh Overview Table");
					aMenuItem.setActionCommand("RefreshTree");
					aMenuItem.addActionListener(anActionListener);
					aPopupMenu.add(aMenuItem);

					// create menu item to toggle overview display
					// between tree
					// and table
					aMenuItem = new JMenuItem("View Logs As Tree");
					aMenuItem.setActionCommand("ToggleOverviewDisplay");
					aMenuItem.addActionListener(anActionListener);
					aPopupMenu.add(aMenuItem);
					
					aPopupMenu.addSeparator();
					
					//add a log file 
					aMenuItem = new JMenuItem("Add a log file");
					aMenuItem.setActionCommand("AddLogFile");
					aMenuItem.addActionListener(anActionListener);
					aPopupMenu.add(aMenuItem);
					
					//add all files from a log directory
					aMenuItem = new JMenuItem("Add Files from LogDirectory...");
					aMenuItem.setActionCommand("AddLogDirectory");
					aMenuItem.addActionListener(anActionListener);
					aPopupMenu.add(aMenuItem);

					// hide or show empty logs
					aMenuItem = new JMenuItem(OverviewFacade
							.getHideBadFiles() ? "Show empty logs"
							: "Hide empty logs");
					// The label reflects the current hide state, so the same command toggles it.
					aMenuItem.setActionCommand("HideBadLogs");
					aMenuItem.addActionListener(anActionListener);
					aPopupMenu.add(aMenuItem);

					// Adding the removeLogFile option.
					LogFileNode logFileNode = mOverviewTableModel
							.getLogFileNode(selRow);
					// The remove item depends only on the row at selRow, the lowest selected one.
					// It is offered when that row's user string equals "Removable", ignoring case.
					String userID = logFileNode.getLogDescriptor().getUser()
							.toString();

					if (userID.equalsIgnoreCase("Removable")) {
						aPopupMenu.addSeparator();
						aMenuItem = new JMenuItem("Remove this log file");
						aMenuItem.setActionCommand("RemoveLogFile");
						aMenuItem.addActionListener(anActionListener);
						aPopupMenu.add(aMenuItem);
					}
					
					// properties
					aMenuItem = new JMenuItem("Properties");
					aMenuItem.setActionCommand("Properties");
					aMenuItem.addActionListener(anActionListener);
					aPopupMenu.add(aMenuItem);

				} else {

					JMenuItem aMenuItem;

					// create menu item to toggle overview display between tree
					// and table
					aMenuItem = new JMenuItem("View Logs As Tree");
					aMenuItem.setActionCommand("ToggleOverviewDisplay");
					aMenuItem.addActionListener(anActionListener);
					aPopupMenu.add(aMenuItem);
				}

				// show menu
				aPopupMenu.show(e.getComponent(), e.getX(), e.getY());
			}

		}
	}

	/**
	 * Dispatches on the action command. Some branches return and others fall through, but the
	 * commands are distinct, so at most one branch acts.
	 */
	private class TableSelectActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// The cast holds because only the menu items built in the popup register this
			// listener.
			JMenuItem source = (JMenuItem) e.getSource();
			// display selected logs ?
			if (source.getActionCommand().equals("Display Logs")) {
				displaySelectedLogs();
				return;
			}

			if (e.getActionCommand().equals("RefreshTree")) {
				mApplication.refreshOverview();
				return;
			}
			
			if (e.getActionCommand().equals("AddLogFile")) {
				mApplication.addFileListener();
			}
			
			if (e.getActionCommand().equals("AddLogDirectory")) {
				mApplication.addDirectoryListener();
			}
			
			if (e.getActionCommand().equals("RemoveLogFile")) {
				mApplication.removeSelectedLog();
			}

			if (e.getActionCommand().equals("ToggleOverviewDisplay")) {
				mApplication.toggleOverviewDisplayMode();
				return;
			}

			if (e.getActionCommand().equals("HideBadLogs")) {
				mApplication.hideBadLogs((JMenuItem) e.getSource());
				return;
			}
			
			if (e.getActionCommand().equals("Properties")) {
				mApplication.showProperties();
			}
		}

		public void displaySelectedLogs() {

			mApplication.displayLogs(getSelectedLogFileNodes());
		}
	}

	/**
	 * Copies the table's selected log file rows into a new list; each element must be a
	 * LogFileNode.
	 */
	public List getSelectedLogFileNodes() {

		// get selected rows
		List selectedDescriptors = new ArrayList();

		// find the matching log file descriptors
		List selRows = mOverviewTable.getSelectedLogFileRows();
		Iterator rowSelItr = selRows.iterator();

		while (rowSelItr.hasNext()) {
			LogFileNode logFileNode = (LogFileNode) rowSelItr.next();

			// add descriptor
			selectedDescriptors.add(logFileNode);
		}

		return selectedDescriptors;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent event) {
		// The event source must be a LogFileNode. Any failure is printed and swallowed, so it
		// never propagates back to the node that fired the event.
		try {
			LogFileNode fileNode = (LogFileNode) event.getSource();
			mOverviewTableModel.rowStateChanged(fileNode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Every log of the overview, those it hides included. */
	public Set getFileNodes() {
		return mOverviewTableModel.getAllFileNode();
	}

	public LogFileNode getFileNode(LogDescriptor fileDescriptor) {
		return mOverviewTableModel.getLogFileNode(fileDescriptor);
	}

	/**
	 * A null collection is ignored. An archive node whose descriptor already has a row is skipped,
	 * so repeated calls add no duplicate rows.
	 */
	public void addArchiveNodes(LogFileNode logFileNode, Collection archiveNodes) {
		if (archiveNodes == null)
			return;

		Iterator itr = archiveNodes.iterator();
		while (itr.hasNext()) {
			LogFileNode archiveNode = (LogFileNode) itr
					.next();
			
			
			if(getFileNode(archiveNode.getLogDescriptor()) == null){
				mArchiveNodes.put(archiveNode, logFileNode);
				add(archiveNode);
			}
		}
	}

	public void removeArchiveNodes(LogFileNode logFileNode) {
		if (logFileNode == null)
			return;
		
		Set fileNodes = mOverviewTableModel.getAllFileNode();
		Iterator itr = fileNodes.iterator();
		
		while (itr.hasNext()){// for each FileNode in table
			
			LogFileNode fileNode = (LogFileNode) itr.next();
			// The lookup relies on LogFileNode's equals and hashCode, because nodes are the keys
			// of mArchiveNodes.
			LogFileNode originalLog = (LogFileNode) mArchiveNodes.get(fileNode);
			
			// Only rows of archive type that were recorded for this exact log node are removed,
			// together with their map entry.
			if (((originalLog != null) && (fileNode.getLogDescriptor().getType().equals(LogTypeEnumeration.ARCHIVE_TYPE)) && (originalLog.equals(logFileNode)))) {
				mArchiveNodes.remove(fileNode);
				mOverviewTableModel.removeRow(fileNode.getLogDescriptor());
			}
		}
	}

	public void add(LogFileNode fileNode) {
		mOverviewTableModel.addRow(fileNode);
		// Registering this wrapper means later state changes on the node reach stateChanged and
		// refresh its row.
		fileNode.addStateChangeListener(this);
	}

	public void allChanged() {
		// Tells every listener that all rows may have changed.
		mOverviewTableModel.fireTableChanged(new TableModelEvent(
				mOverviewTableModel));

	}

}
