/*
 * The client's main window: it lays out the overview inherited from its superclass, a tab of log
 * windows and a filter table, and carries out every menu item, popup item and button through one
 * actionPerformed that switches on action command strings. Log windows are DockingWindow tabs,
 * each wrapping a LogTablePane around a ContentPane. The filters in mFilters are global: each new
 * window starts with their query expression, and any change to them is pushed to every open
 * window. The Log menu's items in mLogItems are enabled only while at least one log window is
 * open. main builds the window on the event dispatch thread and then fills the overview.
 */
package com.ixnolor.bam.view;

import com.ixnolor.bam.application.Filter;
import com.ixnolor.bam.application.FilterAndSearchHandler;
import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.application.LogRegistrationResult;
import com.ixnolor.bam.application.MonitorableFileHandler;
import com.ixnolor.bam.application.logdepot.IntegratedLogDepot;
import com.ixnolor.bam.application.logdepot.LogDepot;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.queryexpr.GrepExpression;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.queryexpr.NotExpression;
import com.ixnolor.bam.queryexpr.PostDateExpression;
import com.ixnolor.bam.queryexpr.PreDateExpression;
import com.ixnolor.bam.queryexpr.SeverityExpression;
import com.ixnolor.bam.util.BAMConfigurationHandler;
import com.ixnolor.bam.view.buffertable.ContentPane;
import com.ixnolor.bam.view.overview.OverviewFacade;

import com.sap.tc.logging.FormatterType;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The client's window: the overview of the logs on the left, the log windows and the filters on
 * the right, the menus above.
 */
public class LogViewerMainFrame extends AbstractLogViewerAppplication implements ActionListener {

	/**
	 * Each condition's position is the case number expression() switches on: 0 contains, 1 does
	 * not contain, 2 severity at least, 3 before, and anything else after.
	 */
	private static final String[] CONDITIONS = { "contains", "does not contain", "severity at least", "before", "after" };
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Both the menu item texts and their action commands; actionPerformed passes an item's
	 * position in this array to LogTablePane.page as the direction.
	 */
	private static final String[] PAGES = { "Oldest", "Previous", "Next", "Latest" };

	private final JTabbedPane mLogWindows = new JTabbedPane();
	private final FilterAndSearchHandler mFilters = new FilterAndSearchHandler();
	private final FilterSearchTableModel mFilterTableModel = new FilterSearchTableModel(mFilters);
	/**
	 * The items that act on the focused log window; changeStateOfToolBarAndMenu enables or
	 * disables all of them together.
	 */
	private final List mLogItems = new ArrayList();
	private final JMenuItem mOpenItem = new JMenuItem("Open selected logs");
	private final JMenuItem mHideItem = new JMenuItem("Hide empty logs");
	private final JTable mFilterTable = new JTable(mFilterTableModel);
	/**
	 * The column definitions of the focused window, offered as the Column choice when a filter is
	 * added; empty while no window is focused.
	 */
	private List mFilterColumns = new ArrayList();

	public LogViewerMainFrame() {
		super("Log Viewer", true);
		LookAndFeelHandler.add(this);
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setJMenuBar(createMenus());

		JPanel filterPanel = new JPanel(new BorderLayout());
		filterPanel.add(new JScrollPane(mFilterTable), BorderLayout.CENTER);
		JPanel filterButtons = new JPanel(new GridLayout(2, 1, 5, 5));
		filterButtons.add(button("Add filter...", "AddFilter"));
		filterButtons.add(button("Remove filter", "RemoveFilter"));
		filterPanel.add(filterButtons, BorderLayout.EAST);
		filterPanel.setPreferredSize(new Dimension(600, 110));

		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mLogWindows, filterPanel);
		right.setResizeWeight(0.85);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mOverviewPanel, right);
		main.setDividerLocation(420);
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(mStatus, BorderLayout.SOUTH);
		// Switching tabs changes which window is focused, so the enabled items and the filter
		// columns are recomputed.
		mLogWindows.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				focusedTableChanged();
			}
		});
		// Selecting a log in the tree enables the Open item; selecting a server or a node gives a
		// null node and changes nothing.
		mTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				LogFileNode node = getSelectedLogFileNode();
				if (node != null) {
					logSelected(node.getLogType());
				}
			}
		});
		mTree.addMouseListener(new TreeMouseListener());
		// No log is selected and no window is open yet, so the Open item and all log items start
		// disabled.
		changeStateOfTollBarAndMenuWhenAllFilesClose(false);
		setSize(1200, 700);
	}

	/** The application the window shows: the window itself. */
	public ILogViewerApplication getLogViewerApplication() {
		return this;
	}

	private JButton button(String aText, String aCommand) {
		JButton button = new JButton(aText);
		button.setActionCommand(aCommand);
		button.addActionListener(this);
		return button;
	}

	/** A menu item of a menu or popup menu whose command the window carries out. */
	private JMenuItem item(Container aMenu, JMenuItem anItem, String aCommand) {
		anItem.setActionCommand(aCommand);
		anItem.addActionListener(this);
		aMenu.add(anItem);
		return anItem;
	}

	private JMenuItem item(Container aMenu, String aText, String aCommand) {
		return item(aMenu, new JMenuItem(aText), aCommand);
	}

	private JMenuBar createMenus() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		item(file, "Servers...", "Servers");
		item(file, "Add a log file...", "AddLogFile");
		item(file, "Add files from a directory...", "AddLogDirectory");
		item(file, "Remove selected log", "RemoveLogFile");
		file.addSeparator();
		item(file, "Exit", "Exit");
		JMenu view = new JMenu("View");
		item(view, "Refresh overview", "RefreshTree");
		item(view, "Logs as tree / table", "ToggleOverviewDisplay");
		item(view, mHideItem, "HideBadLogs");
		item(view, "Log properties...", "Properties");
		item(view, "Server properties...", "ServerProperties");
		item(view, "Log attributes...", "LogAttributes");
		JMenu log = new JMenu("Log");
		item(log, mOpenItem, "Display Logs");
		// Each paging item uses its text as its command, so the PAGES lookup in actionPerformed
		// recognises it.
		for (int i = 0; i < PAGES.length; i++) {
			mLogItems.add(item(log, PAGES[i], PAGES[i]));
		}
		mLogItems.add(item(log, "Columns...", "Columns"));
		mLogItems.add(item(log, "Download...", "Download"));
		mLogItems.add(item(log, "Sort pages by column", "Sort"));
		mLogItems.add(item(log, "Close", "Close"));
		bar.add(file);
		bar.add(view);
		bar.add(log);
		return bar;
	}

	/** Carries out the command of a menu item or button of the window. */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Commands are plain strings; a new menu item needs a matching branch here, or its click
		// does nothing.
		if (command.equals("Servers")) {
			ConfigurationDialog.getInstance(this, "Log Viewer Servers").setVisible(true);
		} else if (command.equals("AddLogFile")) {
			addFileListener();
		} else if (command.equals("AddLogDirectory")) {
			addDirectoryListener();
		} else if (command.equals("RemoveLogFile")) {
			removeSelectedLog();
		} else if (command.equals("Exit")) {
			System.exit(0);
		} else if (command.equals("RefreshTree")) {
			refreshOverview();
		} else if (command.equals("ToggleOverviewDisplay")) {
			toggleOverviewDisplayMode();
		} else if (command.equals("HideBadLogs")) {
			hideBadLogs((JMenuItem) e.getSource());
		} else if (command.equals("Properties")) {
			showProperties();
		} else if (command.equals("ServerProperties")) {
			showServerProperties();
		} else if (command.equals("LogAttributes")) {
			showAttributeDialog();
		} else if (command.equals("Display Logs")) {
			displayLogs(getSelectedLogFileNodes());
		} else if (Arrays.asList(PAGES).contains(command)) {
			// The position of the command in PAGES, from 0 for Oldest to 3 for Latest, is what
			// page receives.
			getFocusedLogTablePane().page(Arrays.asList(PAGES).indexOf(command));
		} else if (command.equals("Columns")) {
			new ColumnCustomizer(this, "Columns", this, getFocusedContentPane().getLogType()).setVisible(true);
		} else if (command.equals("Download")) {
			download();
		} else if (command.equals("Sort")) {
			// The item reads "Sort..." while sorting is off, so a click on it turns sorting on,
			// and on "Keep..." it turns sorting off.
			setSortingState(((JMenuItem) e.getSource()).getText().startsWith("Sort"));
		} else if (command.equals("Close")) {
			DockingWindow window = (DockingWindow) mLogWindows.getSelectedComponent();
			doCloseLogWindow(window.getLogTablePane(), window);
		} else if (command.equals("AddFilter")) {
			addFilter();
		} else if (command.equals("RemoveFilter") && mFilterTable.getSelectedRow() >= 0) {
			mFilters.removeFilter(mFilterTable.getSelectedRow());
			mFilterTableModel.fireTableDataChanged();
			notifyAllContentPanesOfGlobalFilterChange();
		}
	}

	/**
	 * Opens the logs selected in the overview's tree on a double click, and shows the tree's popup
	 * menu, as the table does.
	 */
	private class TreeMouseListener extends MouseAdapter {

		/**
		 * Popups are checked on both press and release because platforms differ in which of the
		 * two events is the popup trigger.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.getClickCount() == 2 && !getSelectedLogFileNodes().isEmpty()) {
				displayLogs(getSelectedLogFileNodes());
			}
			showPopupMenu(e);
		}

		public void mouseReleased(MouseEvent e) {
			showPopupMenu(e);
		}

		private void showPopupMenu(MouseEvent e) {
			if (!e.isPopupTrigger()) {
				return;
			}
			TreePath path = mTree.getPathForLocation(e.getX(), e.getY());
			// Right-clicking an unselected log selects it alone, so the popup acts on it; a right
			// click on an already selected path keeps a multiple selection.
			if (path != null && !mTree.isPathSelected(path)) {
				mTree.setSelectionPath(path);
			}
			List logs = getSelectedLogFileNodes();
			JPopupMenu popup = new JPopupMenu();
			if (!logs.isEmpty()) {
				// The text differs only for two or more logs; either way the item runs the same
				// Display Logs command.
				item(popup, logs.size() > 1 ? "Merge files and display" : "Display file", "Display Logs");
				popup.addSeparator();
			}
			item(popup, "Refresh overview", "RefreshTree");
			item(popup, "View logs as table", "ToggleOverviewDisplay");
			popup.addSeparator();
			item(popup, "Add a log file", "AddLogFile");
			item(popup, "Add files from a directory...", "AddLogDirectory");
			item(popup, OverviewFacade.getHideBadFiles() ? "Show empty logs" : "Hide empty logs", "HideBadLogs");
			if (!logs.isEmpty()) {
				// Removal is offered only when the first selected log's user is "Removable",
				// compared without case; String.valueOf turns a null user into "null", which never
				// matches.
				if (String.valueOf(((LogFileNode) logs.get(0)).getLogDescriptor().getUser()).equalsIgnoreCase("Removable")) {
					popup.addSeparator();
					item(popup, "Remove this log file", "RemoveLogFile");
				}
				item(popup, "Properties", "Properties");
			}
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/** Opens the logs in a log window of their own; several logs are merged by time. */
	public void displayLogs(List someLogFileNodes) {
		if (someLogFileNodes == null || someLogFileNodes.isEmpty()) {
			return;
		}
		try {
			// The window starts with the current global filter query, so it shows the same
			// filtered view as the windows already open.
			ContentPane content = new ContentPane(this, someLogFileNodes, mFilters.getQueryExpression());
			LogTablePane pane = new LogTablePane(this, content);
			// For example, one log named "logs/server.log" gives that name as the title and
			// "server.log" as the tab text, while three logs give "3 logs merged".
			String title = someLogFileNodes.size() == 1 ? String.valueOf(someLogFileNodes.get(0))
					: someLogFileNodes.size() + " logs merged";
			DockingWindow window = new DockingWindow(this, title, pane);
			mLogWindows.addTab(new File(title).getName(), window);
			mLogWindows.setSelectedComponent(window);
			// Marking the nodes OPENED notifies their state listeners, and doCloseLogWindow later
			// sets them back to CLOSED.
			for (Iterator itr = someLogFileNodes.iterator(); itr.hasNext();) {
				((LogFileNode) itr.next()).setState(LogFileNode.OPENED);
			}
			changeStateOfToolBarAndMenu(true);
		} catch (Exception e) {
			ExceptionDialog.showErrorMessage(this, e);
		}
	}

	/**
	 * Null when no tab is open; the selected tab is always a DockingWindow because displayLogs is
	 * the only code that adds tabs.
	 */
	private LogTablePane getFocusedLogTablePane() {
		DockingWindow window = (DockingWindow) mLogWindows.getSelectedComponent();
		return window == null ? null : window.getLogTablePane();
	}

	public ContentPane getFocusedContentPane() {
		LogTablePane pane = getFocusedLogTablePane();
		return pane == null ? null : pane.getContent();
	}

	public void focusedTableChanged() {
		// Log items are enabled exactly when a window has focus, and the filter columns follow
		// that window's record definition.
		changeStateOfToolBarAndMenu(getFocusedContentPane() != null);
		initColumnSettingsForFilterPanel();
	}

	/** The columns filters may be set on: those of the focused log window. */
	public void initColumnSettingsForFilterPanel() {
		ContentPane content = getFocusedContentPane();
		mFilterColumns = content == null ? new ArrayList()
				: content.getLogBufferModel().getLogRecordDefinition().getMonitoredDataDefinitions();
	}

	public void notifyAllContentPanesOfGlobalFilterChange() {
		for (int i = 0; i < mLogWindows.getTabCount(); i++) {
			LogTablePane pane = ((DockingWindow) mLogWindows.getComponentAt(i)).getLogTablePane();
			try {
				// The new query is set on each window, and listenToModel then attaches paging to
				// whatever model the content returns afterwards; a failure in one window is shown
				// and the loop goes on to the next.
				pane.getContent().setQueryExpression(mFilters.getQueryExpression());
				pane.listenToModel();
			} catch (Exception e) {
				ExceptionDialog.showErrorMessage(this, e);
			}
		}
	}

	private void addFilter() {
		// Recomputed here so the choice lists the columns of the window focused right now.
		initColumnSettingsForFilterPanel();
		if (mFilterColumns.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please open a log first.");
			return;
		}
		Object[] values = new InputDialog(this, "Add a filter", new String[] { "Column", "Condition", "Value" },
				new Object[][] { mFilterColumns.toArray(), CONDITIONS, null }).getValues();
		if (values == null) {
			return;
		}
		MonitoredDataDefinition column = (MonitoredDataDefinition) values[0];
		String value = ((String) values[2]).trim();
		LogQueryExpression expression;
		try {
			// The chosen condition text is turned back into its position in CONDITIONS to choose
			// the kind of expression.
			expression = expression(column, Arrays.asList(CONDITIONS).indexOf(values[1]), value);
		} catch (ParseException e) {
			JOptionPane.showMessageDialog(this, "Please enter the date as " + DATE_FORMAT + ".");
			return;
		}
		// addFilter returning false is taken to mean the filter had no value, and nothing is
		// redrawn or sent to the windows.
		if (!mFilters.addFilter(new Filter(column, expression))) {
			JOptionPane.showMessageDialog(this, "A filter needs a value.");
			return;
		}
		mFilterTableModel.fireTableDataChanged();
		notifyAllContentPanesOfGlobalFilterChange();
	}

	private static LogQueryExpression expression(MonitoredDataDefinition aColumn, int aCondition, String aValue)
			throws ParseException {
		switch (aCondition) {
		case 0:
			GrepExpression grep = new GrepExpression(aColumn);
			// Contains and does not contain both take the value as a regular expression and match
			// it without regard to case.
			grep.getSearchParameter(GrepExpression.REG_EXPR_PARAM_NAME).setValue(aValue);
			grep.getSearchParameter(GrepExpression.CASE_SENSITIVE).setValue(Boolean.FALSE);
			return grep;
		case 1:
			NotExpression not = new NotExpression(aColumn);
			not.getSearchParameter(NotExpression.REG_EXPR_PARAM_NAME).setValue(aValue);
			not.getSearchParameter(NotExpression.CASE_SENSITIVE).setValue(Boolean.FALSE);
			return not;
		case 2:
			// Matches records whose severity is greater than or equal to the given one; the value
			// is upper-cased, so "warning" is stored as "WARNING", and an empty value becomes
			// null.
			SeverityExpression severity = new SeverityExpression(aColumn, "Severity",
					Collections.singletonMap(SeverityExpression.OPERATION, Integer.valueOf(SeverityExpression.GREATER_THAN_OR_EQUAL_TO)));
			severity.getSearchParameter(SeverityExpression.REG_EXPR_PARAM_NAME).setValue(aValue.isEmpty() ? null : aValue.toUpperCase());
			return severity;
		default:
			// Condition 3 builds a PreDateExpression (before); every other value reaching default
			// builds a PostDateExpression (after).
			LogQueryExpression date = aCondition == 3 ? new PreDateExpression(aColumn) : new PostDateExpression(aColumn);
			date.getSearchParameter(aCondition == 3 ? PreDateExpression.REG_EXPR_PARAM_NAME : PostDateExpression.REG_EXPR_PARAM_NAME)
					.setValue(aValue.isEmpty() ? null : new SimpleDateFormat(DATE_FORMAT).parse(aValue));
			return date;
		}
	}

	private void download() {
		ContentPane content = getFocusedContentPane();
		JFileChooser chooser = new JFileChooser();
		// Nothing happens without a focused window or when the save dialog is cancelled.
		if (content == null || chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		List logs = new ArrayList();
		for (Iterator itr = content.getLogFileNodes().iterator(); itr.hasNext();) {
			logs.add(((LogFileNode) itr.next()).getLogDescriptor());
		}
		try {
			// The download covers every log of the focused window, filtered by the global query,
			// and is written to the chosen path.
			DownloadProgressDialog dialog = new DownloadProgressDialog(this, logs, mFilters.getQueryExpression(),
					chooser.getSelectedFile().getPath());
			dialog.pack();
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (Exception e) {
			ExceptionDialog.showErrorMessage(this, e);
		}
	}

	public void setSortingState(boolean sortingState) {
		for (int i = 0; i < mLogWindows.getTabCount(); i++) {
			JTable table = ((DockingWindow) mLogWindows.getComponentAt(i)).getLogTablePane().getContent().getTable();
			// Sorting is set on every open window at once, not only the focused one.
			table.setAutoCreateRowSorter(sortingState);
			if (!sortingState) {
				// Turning the flag off leaves an already installed sorter in place, so it is
				// removed explicitly to bring back the model's order.
				table.setRowSorter(null);
			}
		}
		for (Iterator itr = mLogItems.iterator(); itr.hasNext();) {
			JMenuItem item = (JMenuItem) itr.next();
			// The sort item is found by the shared ending of both of its texts.
			if (item.getText().endsWith("by column")) {
				item.setText(sortingState ? "Keep pages in time order by column" : "Sort pages by column");
			}
		}
	}

	public void changeStateOfToolBarAndMenu(boolean selectreadingnode) {
		for (Iterator itr = mLogItems.iterator(); itr.hasNext();) {
			((JMenuItem) itr.next()).setEnabled(selectreadingnode);
		}
	}

	/**
	 * The Open item follows whether a log is selected, while the log items follow whether any
	 * window is still open after a close.
	 */
	public void changeStateOfTollBarAndMenuWhenAllFilesClose(boolean isSelected) {
		mOpenItem.setEnabled(isSelected);
		changeStateOfToolBarAndMenu(mLogWindows.getTabCount() > 0);
	}

	/** Marks the log window whose last read ended in an error. */
	public void setErrorIndicator(ContentPane focusedContentPane) {
		for (int i = 0; i < mLogWindows.getTabCount(); i++) {
			DockingWindow window = (DockingWindow) mLogWindows.getComponentAt(i);
			// The window is matched by identity with the ContentPane; its tab text becomes the
			// short title plus " (!)", and the tooltip shows the model's error.
			if (window.getLogTablePane().getContent() == focusedContentPane) {
				mLogWindows.setTitleAt(i, new File(window.getTitle()).getName() + " (!)");
				mLogWindows.setToolTipTextAt(i, String.valueOf(focusedContentPane.getLogBufferModel().getError()));
			}
		}
	}

	public void doCloseLogWindow(LogTablePane theLogTablePane, DockingWindow theDockingWindow) {
		// The content is closed before its tab goes away, then its logs are marked CLOSED so their
		// state listeners see the log is no longer open.
		theLogTablePane.getContent().close();
		mLogWindows.remove(theDockingWindow);
		for (Iterator itr = theLogTablePane.getContent().getLogFileNodes().iterator(); itr.hasNext();) {
			((LogFileNode) itr.next()).setState(LogFileNode.CLOSED);
		}
		changeStateOfTollBarAndMenuWhenAllFilesClose(getSelectedLogFileNode() != null);
	}

	/** Closes the log windows that show the log. */
	public void closeOpenedLogFile(LogFileNode theLogFileNode) {
		// Walks backwards because each close removes a tab and shifts the indices of the tabs
		// after it.
		for (int i = mLogWindows.getTabCount() - 1; i >= 0; i--) {
			DockingWindow window = (DockingWindow) mLogWindows.getComponentAt(i);
			// contains relies on LogFileNode.equals, which compares descriptors, so a freshly
			// built node finds the windows showing the same log.
			if (window.getLogTablePane().getContent().getLogFileNodes().contains(theLogFileNode)) {
				doCloseLogWindow(window.getLogTablePane(), window);
			}
		}
	}

	/** Takes a log away from its server and from the overview. */
	public void unregister(HostDescriptor theHostDesc, LogDescriptor theSelectedLog) {
		// A new node is built only to compare against the open windows and the overview, which
		// both match by descriptor.
		LogFileNode node = new LogFileNode(theSelectedLog);
		closeOpenedLogFile(node);
		// Windows showing the log are closed before the depot unregisters it, and the overview
		// entry is removed last.
		theSelectedLog.getLogDepot().unregisterLog(theSelectedLog.getObjectName());
		removeFromOverview(node);
	}

	/** Takes the log selected in the overview's table or tree away from its server. */
	public void removeSelectedLog() {
		if (!isOverviewDisplayAsTree()) {
			// In table mode the overview's table wrapper handles the removal itself.
			mOverview.removeSelectedLogFile();
		} else if (getSelectedLogFileNode() == null) {
			JOptionPane.showMessageDialog(this, "Please select a log first.");
		} else {
			unregister(null, getSelectedLogFileNode().getLogDescriptor());
		}
	}

	/** Hides the empty logs, or shows them again; the View menu's item tells which comes next. */
	public void hideBadLogs(JMenuItem anItem) {
		super.hideBadLogs(anItem);
		// The superclass relabels the item that was clicked, which may be a popup item, so the
		// View menu's item is set to the same text.
		mHideItem.setText(anItem.getText());
	}

	/** Registers a file of the selected log's server (or of Local Logs) to be monitored. */
	public void addFileListener() {
		LogDepot depot = getSelectedLogDepot();
		MonitorableFileHandler handler = new MonitorableFileHandler(depot);
		FormatObtainer formats = new FormatObtainer(handler);
		// The radio buttons are handed to the FormatObtainer, which is asked for the format of the
		// chosen file once the dialog closes.
		JRadioButton[] buttons = formatButtons(formats);
		String file = null;
		// For Local Logs any local file can be picked; for a server, only the files its handler
		// lists as monitorable are offered.
		if (depot instanceof IntegratedLogDepot) {
			JFileChooser chooser = new JFileChooser();
			chooser.setAccessory(radioPanel(buttons));
			chooser.addPropertyChangeListener(formats);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				file = chooser.getSelectedFile().getAbsolutePath();
			}
		} else {
			List monitorable = new ArrayList();
			for (Iterator itr = handler.getMonitorablePaths().iterator(); itr.hasNext();) {
				// Gathers the files under each monitorable path by passing the handler a pattern
				// of the path followed by "**".
				monitorable.addAll(handler.getMonitorableFiles(itr.next() + File.separator + "**"));
			}
			JList files = new JList(monitorable.toArray());
			files.addListSelectionListener(formats);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(new JScrollPane(files), BorderLayout.CENTER);
			panel.add(radioPanel(buttons), BorderLayout.EAST);
			if (JOptionPane.showConfirmDialog(this, panel, "Add a log file of " + depot.getNodeDescription(),
					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				file = (String) files.getSelectedValue();
			}
		}
		if (file != null) {
			// Nothing is registered when the dialog is cancelled or no file is chosen.
			register(handler, file, formats.getFormatType(file));
		}
	}

	/** Registers the files of a folder of the selected log's server (or of Local Logs). */
	public void addDirectoryListener() {
		LogDepot depot = getSelectedLogDepot();
		MonitorableFileHandler handler = new MonitorableFileHandler(depot);
		String folder = null;
		if (depot instanceof IntegratedLogDepot) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				folder = chooser.getSelectedFile().getAbsolutePath();
			}
		} else {
			folder = JOptionPane.showInputDialog(this, "Folder of " + depot.getNodeDescription());
		}
		if (folder == null) {
			return;
		}
		List names = new ArrayList();
		if (depot instanceof IntegratedLogDepot) {
			// For Local Logs only the regular files directly in the folder are taken; subfolders
			// are skipped, and an unreadable folder gives null and so no files.
			File[] files = new File(folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile()) {
					names.add(files[i].getAbsolutePath());
				}
			}
		} else {
			// For a server, the handler lists the files matching the folder followed by "*".
			names = handler.getMonitorableFiles(folder + File.separator + "*");
		}
		for (Iterator itr = names.iterator(); itr.hasNext();) {
			String name = (String) itr.next();
			String format = handler.getFormatterType(name);
			// Files whose format cannot be determined are registered as trace format.
			register(handler, name, format.equals(FormatterType.UNDEFINEDFORMAT.toString()) ? FormatterType.TRACEFORMAT.toString() : format);
		}
	}

	private static JRadioButton[] formatButtons(FormatObtainer aFormats) {
		List types = FormatterType.ALLTYPES;
		JRadioButton[] buttons = new JRadioButton[types.size()];
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < buttons.length; i++) {
			// One button per formatter type, with the trace format selected first; the ButtonGroup
			// allows only one selection at a time.
			buttons[i] = new JRadioButton(types.get(i).toString(), types.get(i) == FormatterType.TRACEFORMAT);
			group.add(buttons[i]);
		}
		aFormats.setRadioBottons(buttons);
		return buttons;
	}

	private static JPanel radioPanel(JRadioButton[] someButtons) {
		JPanel panel = new JPanel(new GridLayout(someButtons.length, 1));
		for (int i = 0; i < someButtons.length; i++) {
			panel.add(someButtons[i]);
		}
		return panel;
	}

	private void register(MonitorableFileHandler aHandler, String aFile, String aFormat) {
		try {
			LogRegistrationResult result = aHandler.register(aFile, aFormat);
			// Statuses 0 and 1 are both counted as registered, and the log is then listed using
			// the object name the result returns.
			if (result.getStatus() == 0 || result.getStatus() == 1) {
				addLogToOverview(aHandler.getLogDepot().getLogDescriptor(result.getObjectName()));
				mStatus.setText("Monitoring " + aFile);
			} else {
				JOptionPane.showMessageDialog(this, aFile + " was not registered: " + result);
			}
		} catch (RuntimeException e) {
			ExceptionDialog.showErrorMessage(this, e);
		}
	}

	/** Shows the attributes of the selected log. */
	public void showProperties() {
		LogFileNode node = getSelectedLogFileNode();
		if (node == null) {
			JOptionPane.showMessageDialog(this, "Please select a log first.");
			return;
		}
		LogDescriptor log = node.getLogDescriptor();
		StringBuilder text = new StringBuilder("ObjectName=" + log.getObjectName() + "\n");
		Map attributes = new TreeMap();
		// The attribute names come from the keys of the "AttributeDescriptions" map, and the
		// TreeMap lists them sorted by name.
		for (Iterator itr = ((Map) log.getAttribute("AttributeDescriptions")).keySet().iterator(); itr.hasNext();) {
			String name = (String) itr.next();
			attributes.put(name, log.getAttribute(name));
		}
		for (Iterator itr = attributes.entrySet().iterator(); itr.hasNext();) {
			Map.Entry attribute = (Map.Entry) itr.next();
			// The descriptions map is skipped, since it only supplies the names.
			if (!attribute.getKey().equals("AttributeDescriptions")) {
				text.append(attribute.getKey()).append('=').append(attribute.getValue()).append('\n');
			}
		}
		ExceptionDialog.showMessage(this, text.toString(), node.toString(), "Log properties");
	}

	/** Shows the server of the selected log (or the Local Logs' one) and its node. */
	public void showServerProperties() {
		// With no log selected, this shows the server of Local Logs.
		LogDepot depot = getSelectedLogDepot();
		HostDescriptor host = depot.getHostDescriptor();
		String text = "Server=" + host.getApplicationName() + "\nURL=" + host.getConnectionURL() + "\nProtocol="
				+ host.getProtocol() + "\nRouter=" + host.getRouterString() + "\nUser=" + host.getUser() + "\nNode="
				+ depot.getNodeDescription() + "\nVersion=" + depot.getServerVersion();
		ExceptionDialog.showMessage(this, text, host.getApplicationName(), "Server properties");
	}

	/** Sets the severity and encoding of the selected log. */
	public void showAttributeDialog() {
		LogFileNode node = getSelectedLogFileNode();
		if (node == null) {
			JOptionPane.showMessageDialog(this, "Please select a log first.");
			return;
		}
		LogDescriptor log = node.getLogDescriptor();
		Object[] severities = { "ALL", "DEBUG", "INFO", "WARNING", "ERROR", "FATAL", "NONE" };
		InputDialog dialog = new InputDialog(this, "Log attributes of " + node, new String[] { "Severity", "Encoding" },
				new Object[][] { severities, null });
		Object[] values = dialog.getValues();
		if (values == null) {
			return;
		}
		try {
			// The severity is always set, while the encoding is set only when a non-blank value
			// was entered.
			log.getLogDepot().setLogAttribute(log.getObjectName(), new Attribute("Severity", values[0]));
			if (((String) values[1]).trim().length() > 0) {
				log.getLogDepot().setLogAttribute(log.getObjectName(), new Attribute("Encoding", ((String) values[1]).trim()));
			}
			// The log is listed again with a descriptor fetched from its depot, so the overview
			// shows the new attributes.
			refreshFileNode(node);
		} catch (RuntimeException e) {
			ExceptionDialog.showErrorMessage(this, e);
		}
	}

	/**
	 * Opens the client's window. The argument, where given, is the client's properties file: the
	 * handlers and the log directory file of Local Logs, as a server's properties name them.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length > 0) {
			Properties properties = new Properties();
			InputStream in = new FileInputStream(args[0]);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			// A BAMConfigurationHandler is built from the loaded properties; the object itself is
			// not kept.
			new BAMConfigurationHandler(properties);
		}
		// The window is built and shown on the event dispatch thread, and the overview is filled
		// only once the window is visible.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				LogViewerMainFrame frame = new LogViewerMainFrame();
				frame.setVisible(true);
				frame.populateOverview();
			}
		});
	}
}
