/*
 * Drives the log viewer client end to end against a real server process. A server is launched on a
 * temporary log folder with an RMI registry in this JVM, and the main frame is opened against it.
 * Ordered tests then add and edit a server; list, open, merge, filter and download logs; customize
 * columns; monitor a new file; and finally show connection errors and delete servers. The tests
 * share static state (the server process, its port and the frame), and each builds on what the
 * earlier ones left, hence the fixed order. Dialogs are found by title among the open windows and
 * driven by filling fields and pressing buttons, with polling waits wherever the client works
 * asynchronously.
 */
package com.ixnolor.bam.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.application.BAMConfiguration;
import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.jmx.connector.ConnectionProtocol;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.util.BAMConfigurationHandler;
import com.ixnolor.bam.view.buffertable.ContentPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client window against a standalone server in a JVM of its own; it needs a display (Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LogViewerWindowTest {

	/**
	 * JUnit fills this folder before startServerAndWindow runs. It holds the logs, the server's
	 * properties and output, and the client's configuration, since cfg.path and user.home point
	 * here.
	 */
	@TempDir
	static Path folder;

	/**
	 * Kept so it can be destroyed after all tests, and earlier in the fourth test to provoke
	 * connection errors.
	 */
	private static Process server;
	/**
	 * The free port found at startup, used both for the RMI registry and as the server port typed
	 * into the add dialog.
	 */
	private static int port;
	/**
	 * Created on the event thread at startup and shared by every test.
	 */
	private static LogViewerMainFrame frame;

	@BeforeAll
	static void startServerAndWindow() throws Exception {
		// The socket on port 0 is opened and closed only to learn a free port number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		LocateRegistry.createRegistry(port);
		Path logs = Files.createDirectories(folder.resolve("logs"));
		// The two logs have interleaved timestamps (a.trc at 0, 2 and 4 s, b.trc at 1 and 3 s) so
		// the merged view can show the ordering. empty.trc exists to be hidden by "Hide empty
		// logs".
		Files.writeString(logs.resolve("a.trc"), "2026-12-17 10:00:00.000 INFO [main] app {1}: started\n"
				+ "2026-12-17 10:00:02.000 ERROR [main] app {2}: disk full\n"
				+ "2026-12-17 10:00:04.000 INFO [main] app {3}: stopped\n");
		Files.writeString(logs.resolve("b.trc"), "2026-12-17 10:00:01.000 WARNING [db] sql {4}: slow query\n"
				+ "2026-12-17 10:00:03.000 INFO [db] sql {5}: connected\n");
		Files.writeString(logs.resolve("empty.trc"), "");
		Path properties = folder.resolve("server.properties");
		// Backslashes are doubled because the properties format treats a backslash as an escape,
		// so Windows paths would otherwise lose their separators.
		Files.writeString(properties, "Logviewer_java.naming.factory.initial=com.sun.jndi.rmi.registry.RegistryContextFactory\n"
				+ "Logviewer_java.naming.provider.url=rmi://localhost:" + port + "\n"
				+ "Logviewer_sapjlog.handler.1=com.ixnolor.bam.jmxadapter.sapjlog.ASCIILogHandler\n"
				+ "Logviewer_ASCIILogs=" + logs.toString().replace("\\", "\\\\") + "\n"
				+ "Logviewer_MonitorablePaths=" + logs.toString().replace("\\", "\\\\") + "\n");
		// Starts the server with the same java executable and classpath as the test, passes the
		// properties file as the argument, and collects stdout and stderr together in server.out.
		server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dcfg.path=" + folder, "-cp", System.getProperty("java.class.path"),
				"com.ixnolor.bam.j2ee.services.logviewer.LogViewer", properties.toString())
				.redirectErrorStream(true).redirectOutput(folder.resolve("server.out").toFile()).start();
		// The server counts as ready once its output contains "Server Started."; read returns an
		// empty string while the file does not exist yet.
		waitFor(() -> read(folder.resolve("server.out")).contains("Server Started."));

		// These properties are set before the frame is built, so the client finds the
		// BAMConfiguration.xml written next in the temporary folder.
		System.setProperty("cfg.path", folder.toString());
		System.setProperty("user.home", folder.toString());
		// a saved server not to connect
		Files.writeString(folder.resolve("BAMConfiguration.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Applications>"
				+ "<Application Name=\"Spare server\"><ServerName>localhost:1</ServerName><ConnectionType Connect=\"false\">"
				+ "Standalone</ConnectionType><RouterString/><User/></Application></Applications>");
		// Client-side properties give the client one local ASCII log, local.trc, so the overview
		// holds a single row before any server is added.
		Properties client = new Properties();
		client.setProperty("Logviewer_sapjlog.handler.1", "com.ixnolor.bam.jmxadapter.sapjlog.ASCIILogHandler");
		client.setProperty("Logviewer_ASCIILogs", Files.writeString(folder.resolve("local.trc"),
				"2026-12-17 09:00:00.000 INFO [ui] client {1}: local\n").toString());
		// The instance is not kept; the constructor is called with these properties only for what
		// it sets up.
		new BAMConfigurationHandler(client);
		// The frame is created and shown on the event dispatch thread, and invokeAndWait makes
		// sure it exists before the first test runs.
		SwingUtilities.invokeAndWait(() -> {
			frame = new LogViewerMainFrame();
			frame.setVisible(true);
			frame.populateOverview();
		});
	}

	@AfterAll
	static void stop() {
		server.destroy();
	}

	/**
	 * Any read failure becomes an empty string, so polling conditions can call this before the
	 * file exists.
	 */
	private static String read(Path aFile) {
		try {
			return Files.readString(aFile);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Polls up to 200 times at 50 ms intervals, about ten seconds, then asserts the condition once
	 * more so that a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
		for (int tries = 0; tries < 200 && !aCondition.getAsBoolean(); tries++) {
			Thread.sleep(50);
		}
		assertTrue(aCondition.getAsBoolean());
	}

	/**
	 * Flattens the component tree depth first, each parent before its children, so lookups by
	 * index (such as the first three text fields) follow container order.
	 */
	private static List components(Container aContainer) {
		List result = new ArrayList();
		for (Component child : aContainer.getComponents()) {
			result.add(child);
			if (child instanceof Container) {
				result.addAll(components((Container) child));
			}
		}
		return result;
	}

	/**
	 * Polls the open windows for a showing dialog whose title starts with aTitle; if several
	 * match, the last one found wins. The one-element array carries the result out of the lambda.
	 */
	private static Dialog dialog(String aTitle) throws InterruptedException {
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof Dialog && window.isShowing() && ((Dialog) window).getTitle().startsWith(aTitle)) {
					found[0] = (Dialog) window;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Presses a button of a window; later, as a modal dialog it opens would hold the caller. */
	private static void press(Container aWindow, String aText) {
		// Compares the trimmed button text exactly and clicks only the first match.
		for (Object component : components(aWindow)) {
			if (component instanceof AbstractButton && aText.equals(((AbstractButton) component).getText().trim())) {
				SwingUtilities.invokeLater(((AbstractButton) component)::doClick);
				return;
			}
		}
		throw new AssertionError("No button " + aText);
	}

	/**
	 * Reads the row count on the event thread; the array hands the value back from the lambda.
	 */
	private static int overviewRows() throws Exception {
		int[] rows = new int[1];
		SwingUtilities.invokeAndWait(() -> rows[0] = ((JTable) frame.mOverview.getComponent()).getRowCount());
		return rows[0];
	}

	@Test
	@Order(1)
	void configuresServersAndListsTheirLogs() throws Exception {
		// Only local.trc is listed before a server is added.
		assertEquals(1, overviewRows());
		// invokeLater is used because the dialog is modal, and setVisible would block until the
		// dialog closes.
		SwingUtilities.invokeLater(() -> ConfigurationDialog.getInstance(frame, "Log Viewer Servers").setVisible(true));
		Dialog servers = dialog("Log Viewer Servers");
		press(servers, "Add...");
		Dialog add = dialog("Add a Log Viewer Server");
		// The first three text fields in component order are taken as name, host and port.
		SwingUtilities.invokeAndWait(() -> {
			List fields = new ArrayList();
			for (Object component : components(add)) {
				if (component instanceof JTextField) {
					fields.add(component);
				}
			}
			((JTextField) fields.get(0)).setText("Test server");
			((JTextField) fields.get(1)).setText("localhost");
			((JTextField) fields.get(2)).setText(String.valueOf(port));
		});
		press(add, "OK");
		// Clicking OK is queued on the event thread, so the test polls until the add dialog has
		// closed.
		waitFor(() -> !add.isShowing());
		JTable[] table = new JTable[1];
		// Row 1 is the server just added; row 0 is the spare server from the XML.
		SwingUtilities.invokeAndWait(() -> {
			for (Object component : components(servers)) {
				if (component instanceof JTable) {
					table[0] = (JTable) component;
					// the table holds the protocol: a Standalone server has no user and no router string
					assertEquals(ConnectionProtocol.JRMP, ((JTable) component).getValueAt(1, 3));
					assertFalse(((JTable) component).isCellEditable(1, 4) || ((JTable) component).isCellEditable(1, 5));
				}
			}
			// the name column dragged to the end
			table[0].moveColumn(0, 7);
		});
		// After the column move the view order differs from the model, so the values checked below
		// are read from the model. There, column 0 still holds the name, column 1 the host and
		// column 7 Boolean.TRUE.
		press(servers, "Edit...");
		Dialog edit = dialog("Edit Log Viewer Server");
		press(edit, "OK");
		waitFor(() -> !edit.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("Test server", table[0].getModel().getValueAt(1, 0));
			assertEquals("localhost", table[0].getModel().getValueAt(1, 1));
			assertEquals(Boolean.TRUE, table[0].getModel().getValueAt(1, 7));
		});
		press(servers, "Ok");
		waitFor(() -> !servers.isShowing());
		// Four rows are expected: local.trc plus the server's a.trc, b.trc and empty.trc.
		waitFor(() -> {
			try {
				return overviewRows() == 4;
			} catch (Exception e) {
				return false;
			}
		});

		// saved, and read again at the next start
		List saved = new BAMConfiguration().getHostDescriptors();
		// The spare server from the XML comes first, still marked not to connect, followed by the
		// new one.
		assertEquals(2, saved.size());
		assertEquals("Spare server", ((HostDescriptor) saved.get(0)).getApplicationName());
		assertFalse(((HostDescriptor) saved.get(0)).getConnect());
		assertEquals("Test server", ((HostDescriptor) saved.get(1)).getApplicationName());

		// the popup's operations
		JMenuItem hide = new JMenuItem("Hide empty logs");
		// hideBadLogs takes the menu item and flips its label. Hiding drops empty.trc, so the
		// table goes from 4 rows to 3.
		SwingUtilities.invokeAndWait(() -> frame.hideBadLogs(hide));
		assertEquals(3, overviewRows());
		assertEquals("Show empty logs", hide.getText());
		// In tree mode the hidden log stays hidden, and it stays hidden across refreshOverview
		// too.
		SwingUtilities.invokeAndWait(() -> frame.toggleOverviewDisplayMode());
		assertTrue(frame.isOverviewDisplayAsTree());
		assertFalse(treeNodes().contains("empty.trc"));
		SwingUtilities.invokeAndWait(() -> frame.refreshOverview());
		assertFalse(treeNodes().contains("empty.trc"));
		// A second call shows the empty log again: it reappears in the tree and the table is back
		// to 4 rows.
		SwingUtilities.invokeAndWait(() -> frame.hideBadLogs(hide));
		assertTrue(treeNodes().contains("empty.trc"));
		assertEquals(4, overviewRows());
		SwingUtilities.invokeAndWait(() -> frame.toggleOverviewDisplayMode());
		// Selects the first row so that showProperties has a log to show.
		SwingUtilities.invokeAndWait(() -> ((JTable) frame.mOverview.getComponent()).setRowSelectionInterval(0, 0));
		SwingUtilities.invokeLater(() -> frame.showProperties());
		Dialog properties = dialog("Log properties");
		press(properties, "Ok");

		// a server that cannot be reached is shown with its error
		HostDescriptor nobody = new HostDescriptor("localhost", String.valueOf(port + 1), ConnectionProtocol.JRMP, true,
				null, null, null, "Nobody");
		// The configured connections are replaced by the test server and a host one port above it,
		// which is expected to be unreachable. populateOverview still lists the reachable server's
		// logs (4 rows) and reports the other server in the status text.
		SwingUtilities.invokeAndWait(() -> {
			frame.setConfiguratedConnections(new ArrayList(Arrays.asList(new Object[] { saved.get(1), nobody })));
			frame.populateOverview();
		});
		assertFalse(nobody.isConnected());
		assertTrue(frame.mStatus.getText().contains("not connected: Nobody (The server localhost:" + (port + 1)
				+ " cannot be reached.)"), frame.mStatus.getText());
		assertEquals(4, overviewRows());
	}

	/**
	 * Collects the "text" value of each record on the current page, in page order.
	 */
	private static List texts(ContentPane aContent) {
		List texts = new ArrayList();
		for (Object record : aContent.getLogBufferModel().getPage()) {
			texts.add(((LogRecord) record).getMonitoredDataByKey("text").getValue());
		}
		return texts;
	}

	/**
	 * Picks overview entries by name suffix, in the order the names are given; an entry that ends
	 * with more than one of the names is added once for each.
	 */
	private static List logNodes(String... someNames) {
		List nodes = new ArrayList();
		for (String name : someNames) {
			for (Object node : allNodes()) {
				if (node.toString().endsWith(name)) {
					nodes.add(node);
				}
			}
		}
		return nodes;
	}

	/**
	 * Lists the tree nodes depth first as one string, enough for contains checks by file name.
	 */
	private static String treeNodes() {
		return java.util.Collections.list(((DefaultMutableTreeNode) frame.mTree.getModel().getRoot()).depthFirstEnumeration()).toString();
	}

	/**
	 * Reads column 0 of every overview row; these cell values are what displayLogs receives from
	 * logNodes.
	 */
	private static List allNodes() {
		List nodes = new ArrayList();
		JTable table = (JTable) frame.mOverview.getComponent();
		for (int i = 0; i < table.getRowCount(); i++) {
			nodes.add(table.getValueAt(i, 0));
		}
		return nodes;
	}

	@Test
	@Order(2)
	void opensPagesMergesAndFiltersLogs() throws Exception {
		// A single log: all three records fit on one page, so the page is both the oldest and the
		// latest.
		SwingUtilities.invokeAndWait(() -> frame.displayLogs(logNodes("a.trc")));
		ContentPane single = frame.getFocusedContentPane();
		waitFor(() -> single.getLogBufferModel().getPage().size() == 3);
		assertEquals(Arrays.asList("started", "disk full", "stopped"), texts(single));
		assertTrue(single.getLogBufferModel().isOldest() && single.getLogBufferModel().isLatest());

		// The merged page is ordered by timestamp, so a.trc's 0, 2 and 4 s records interleave with
		// b.trc's 1 and 3 s records.
		SwingUtilities.invokeAndWait(() -> frame.displayLogs(logNodes("a.trc", "b.trc")));
		ContentPane merged = frame.getFocusedContentPane();
		waitFor(() -> merged.getLogBufferModel().getPage().size() == 5);
		assertEquals(Arrays.asList("started", "slow query", "disk full", "connected", "stopped"), texts(merged));

		// a filter on the message; an empty value is refused
		press(frame, "Add filter...");
		Dialog filter = dialog("Add a filter");
		SwingUtilities.invokeAndWait(() -> {
			for (Object component : components(filter)) {
				// The column chooser is recognised as the combo box whose items are
				// MonitoredDataDefinition, and the entry starting with "Message" is selected.
				if (component instanceof JComboBox && ((JComboBox) component).getItemAt(0) instanceof MonitoredDataDefinition) {
					JComboBox columns = (JComboBox) component;
					for (int i = 0; i < columns.getItemCount(); i++) {
						if (columns.getItemAt(i).toString().startsWith("Message")) {
							columns.setSelectedIndex(i);
						}
					}
				}
				// Every text field gets "o", so the filter keeps records whose message contains an
				// o.
				if (component instanceof JTextField) {
					((JTextField) component).setText("o");
				}
			}
		});
		press(filter, "Ok");
		waitFor(() -> !filter.isShowing());
		// Of the five messages, "slow query", "connected" and "stopped" contain an o, while
		// "started" and "disk full" do not, which leaves 3.
		waitFor(() -> frame.getFocusedContentPane().getLogBufferModel().getPage().size() == 3);
		assertEquals(Arrays.asList("slow query", "connected", "stopped"), texts(frame.getFocusedContentPane()));
	}

	/**
	 * Selects the overview row that ends with aName; if several match, the last one stays
	 * selected.
	 */
	private static void select(String aName) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTable table = (JTable) frame.mOverview.getComponent();
			for (int i = 0; i < table.getRowCount(); i++) {
				if (table.getValueAt(i, 0).toString().endsWith(aName)) {
					table.setRowSelectionInterval(i, i);
				}
			}
		});
	}

	@Test
	@Order(3)
	void downloadsCustomizesColumnsAndMonitorsFiles() throws Exception {
		// an empty filter value is refused
		press(frame, "Add filter...");
		Dialog filter = dialog("Add a filter");
		press(filter, "Ok");
		// OK with no value brings up a dialog titled "Message". Once it is closed, the page still
		// holds the 3 records filtered by the earlier test.
		press(dialog("Message"), "OK");
		assertEquals(3, frame.getFocusedContentPane().getLogBufferModel().getPage().size());

		// the filtered records of the logs, to a file
		List logs = new ArrayList();
		// The descriptors of the open logs, a.trc and b.trc, are sent to the download together
		// with the current filter.
		for (Object node : frame.getFocusedContentPane().getLogFileNodes()) {
			logs.add(((LogFileNode) node).getLogDescriptor());
		}
		Path download = folder.resolve("download.csv");
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The filter is read from the frame's private mFilters field, unless the pane has
				// no buffer model.
				new DownloadProgressDialog(frame, logs, frame.getFocusedContentPane().getLogBufferModel() == null ? null
						: filterExpression(), download.toString());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Four lines are expected: the header plus the three filtered records.
		waitFor(() -> read(download).split("\n").length == 4 && read(download).contains("slow query"));
		assertTrue(read(download).startsWith("\"Time\",\"Severity\",\"Message\""), read(download));
		// stopped (4 s, a.trc) comes before slow query (1 s, b.trc), unlike the ascending order of
		// the merged page.
		assertTrue(read(download).indexOf("stopped") < read(download).indexOf("slow query"), read(download));
		// a download cancelled at once ends without an error
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The dialog is cancelled through its own actionPerformed with the command
				// "cancel" straight after construction.
				new DownloadProgressDialog(frame, logs, null, folder.resolve("cancelled.csv").toString())
						.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "cancel"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Watches for about two seconds that no dialog titled exactly "Message" appears.
		for (int tries = 0; tries < 40; tries++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				assertFalse(window.isShowing() && window instanceof Dialog && ((Dialog) window).getTitle().equals("Message"));
			}
		}

		// hide the location column and move the severity first
		ContentPane content = frame.getFocusedContentPane();
		assertTrue(columnNames(content).contains("Location"));
		// The customizer is modal, hence invokeLater.
		SwingUtilities.invokeLater(() -> new ColumnCustomizer(frame, "Columns", frame, "ASCIILog").setVisible(true));
		Dialog columns = dialog("Columns");
		SwingUtilities.invokeAndWait(() -> {
			List lists = new ArrayList();
			for (Object component : components(columns)) {
				if (component instanceof javax.swing.JList) {
					lists.add(component);
				}
			}
			// The second list is taken as the current columns. Location is selected for removal,
			// and Severity is moved to index 0 by editing the model directly.
			javax.swing.JList current = (javax.swing.JList) lists.get(1);
			javax.swing.DefaultListModel model = (javax.swing.DefaultListModel) current.getModel();
			for (int i = 0; i < model.size(); i++) {
				if (model.get(i).toString().equals("Location")) {
					current.setSelectedIndex(i);
				}
			}
			for (int i = 0; i < model.size(); i++) {
				if (model.get(i).toString().equals("Severity")) {
					model.add(0, model.remove(i));
				}
			}
		});
		// Removes the selected Location entry from the current columns.
		press(columns, "<-Remove");
		// the O key is the Ok button's
		SwingUtilities.invokeLater(() -> SwingUtilities.processKeyBindings(new KeyEvent(columns, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_O, 'o')));
		// The Ok triggered by the key binding closes the dialog and applies the new columns to the
		// open content pane.
		waitFor(() -> !columns.isShowing());
		assertFalse(columnNames(content).contains("Location"), columnNames(content).toString());
		assertEquals("Severity", columnNames(content).get(0));

		// a file of the server to monitor, and away again
		Files.writeString(folder.resolve("logs").resolve("new.trc"), "2026-12-17 11:00:00.000 INFO [main] app {9}: new\n");
		// A server log is selected first. new.trc, written after the server started, is then
		// chosen in the add dialog by its full path.
		select("a.trc");
		int rows = overviewRows();
		SwingUtilities.invokeLater(() -> frame.addFileListener());
		Dialog add = dialog("Add a log file of");
		SwingUtilities.invokeAndWait(() -> {
			for (Object component : components(add)) {
				if (component instanceof javax.swing.JList) {
					((javax.swing.JList) component).setSelectedValue(folder.resolve("logs").resolve("new.trc").toString(), false);
				}
			}
		});
		press(add, "OK");
		// Monitoring the new file adds one row to the overview.
		waitFor(() -> {
			try {
				return overviewRows() == rows + 1;
			} catch (Exception e) {
				return false;
			}
		});
		// opened from the tree with a double click, then removed while it is open
		SwingUtilities.invokeAndWait(() -> frame.toggleOverviewDisplayMode());
		// Finds new.trc in the tree and sends it a mouse press with a click count of 2 inside its
		// bounds, which is expected to open it. The table view is restored before the lambda ends.
		SwingUtilities.invokeAndWait(() -> {
			for (java.util.Enumeration e = ((DefaultMutableTreeNode) frame.mTree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
				TreeNode node = (TreeNode) e.nextElement();
				if (node.toString().endsWith("new.trc")) {
					TreePath path = new TreePath(((LogFileNode) node).getPath());
					frame.mTree.setSelectionPath(path);
					Rectangle bounds = frame.mTree.getPathBounds(path);
					frame.mTree.dispatchEvent(new MouseEvent(frame.mTree, MouseEvent.MOUSE_PRESSED, 0, 0,
							bounds.x + 5, bounds.y + 5, 2, false));
				}
			}
			frame.toggleOverviewDisplayMode();
		});
		assertTrue(frame.getFocusedContentPane().getLogFileNodes().toString().contains("new.trc"));
		select("new.trc");
		// Removing the selected log while it is open brings the row count back to its earlier
		// value.
		SwingUtilities.invokeAndWait(() -> frame.removeSelectedLog());
		assertEquals(rows, overviewRows());
		assertFalse(allNodes().toString().contains("new.trc"));
	}

	/**
	 * Reads the frame's private mFilters field by reflection and asks its handler for the query
	 * expression; reflection failures become IllegalStateException.
	 */
	private static com.ixnolor.bam.queryexpr.LogQueryExpression filterExpression() {
		try {
			java.lang.reflect.Field filters = LogViewerMainFrame.class.getDeclaredField("mFilters");
			filters.setAccessible(true);
			return ((com.ixnolor.bam.application.FilterAndSearchHandler) filters.get(frame)).getQueryExpression();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	@Order(4)
	void showsErrorsAndDeletesServers() throws Exception {
		// Waiting for the process to end makes sure the following displayLogs meets a server that
		// is gone.
		server.destroy();
		server.waitFor();
		List nodes = logNodes("a.trc");
		// invokeLater is used because the error is expected in an ExceptionDialog, which the test
		// then finds and closes.
		SwingUtilities.invokeLater(() -> frame.displayLogs(nodes));
		Dialog[] error = new Dialog[1];
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof ExceptionDialog && window.isShowing()) {
					error[0] = (Dialog) window;
				}
			}
			return error[0] != null;
		});
		press(error[0], "Ok");

		SwingUtilities.invokeLater(() -> ConfigurationDialog.getInstance(frame, "Log Viewer Servers").setVisible(true));
		Dialog servers = dialog("Log Viewer Servers");
		// Both rows, the spare server and the test server, are selected for deletion.
		SwingUtilities.invokeAndWait(() -> {
			for (Object component : components(servers)) {
				if (component instanceof JTable) {
					((JTable) component).setRowSelectionInterval(0, 1);
				}
			}
		});
		press(servers, "Delete");
		// Cancel discards the deletion
		press(servers, "Cancel");
		waitFor(() -> !servers.isShowing());
		// getInstance shows the same dialog again, so the earlier servers reference can be polled
		// and reused.
		SwingUtilities.invokeLater(() -> ConfigurationDialog.getInstance(frame, "Log Viewer Servers").setVisible(true));
		waitFor(() -> servers.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			for (Object component : components(servers)) {
				if (component instanceof JTable) {
					// Cancel kept both rows.
					assertEquals(2, ((JTable) component).getRowCount());
					((JTable) component).setRowSelectionInterval(0, 1);
				}
			}
		});
		press(servers, "Delete");
		press(servers, "Ok");
		waitFor(() -> !servers.isShowing());
		// After Ok the saved configuration holds no servers, and the overview falls back to the
		// single local.trc row.
		assertTrue(new BAMConfiguration().getHostDescriptors().isEmpty());
		waitFor(() -> {
			try {
				return overviewRows() == 1;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * Column names are read in view order, so moved or removed columns show up here.
	 */
	private static List columnNames(ContentPane aContent) {
		List names = new ArrayList();
		for (int i = 0; i < aContent.getTable().getColumnCount(); i++) {
			names.add(aContent.getTable().getColumnName(i));
		}
		return names;
	}
}
