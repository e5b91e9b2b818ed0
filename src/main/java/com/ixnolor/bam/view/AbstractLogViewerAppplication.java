/*
 * The client's model of servers, logs and column settings, kept as a table and as a tree whose
 * second level lists each server's nodes and whose third lists their logs. populateOverview
 * rebuilds both from the servers marked to connect plus Local Logs, and addLogToOverview,
 * refreshFileNode and the removal methods keep the table (mOverview), the tree (mRoot) and the
 * list of server nodes (mApplicationNodes) in step. Column settings are read once per instance,
 * from the user's saved file or else from the reader definitions. mOverviewAsTree decides whether
 * selection queries read the table or the tree.
 */
package com.ixnolor.bam.view;

import com.ixnolor.bam.application.ClientController;
import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.application.logdepot.LogDepot;
import com.ixnolor.bam.application.logdepot.LogDepotFactory;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.logcontroller.LogPropertyReader;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.logcontroller.ReaderSettings;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.view.config.ColumnSettings;
import com.ixnolor.bam.view.config.IViewConfiguration;
import com.ixnolor.bam.view.overview.OverviewFacade;
import com.ixnolor.bam.view.overview.OverviewTableWrapper;

import java.awt.CardLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The client's application model: the servers it connects to, the overview of their logs (a
 * table, or a tree of servers, nodes and logs), and the view configuration. The window that shows
 * the log windows is its subclass.
 */
public abstract class AbstractLogViewerAppplication extends JFrame implements ILogViewerApplication, IViewConfiguration {

	private static final Logger LOG = new Logger(AbstractLogViewerAppplication.class);

	/** The file the column customizer saves the column settings to, in the user's home. */
	static final String COLUMN_SETTINGS_FILE = "ColumnCustomizer.ser";

	/**
	 * Static and set by each constructor, so the last window built decides the value; it stays
	 * true until a window is built with false.
	 */
	private static boolean mStandalone = true;

	protected final ClientController mController;
	protected final OverviewTableWrapper mOverview;
	protected final JLabel mStatus = new JLabel(" ");
	private final DefaultMutableTreeNode mRoot = new DefaultMutableTreeNode("Servers");
	private final DefaultTreeModel mTreeModel = new DefaultTreeModel(mRoot);
	protected final JTree mTree = new JTree(mTreeModel);
	/**
	 * The table card is added first, so CardLayout shows it until toggleOverviewDisplayMode
	 * switches mOverviewAsTree to the tree.
	 */
	protected final JPanel mOverviewPanel = new JPanel(new CardLayout());
	/**
	 * Mirrors the server nodes under mRoot: each place that adds or removes one there does the
	 * same here.
	 */
	private final List mApplicationNodes = new ArrayList();
	/**
	 * Maps a log type (reader ID) to a map from column ID to ColumnSettings.
	 */
	private final Map mColumnSettings;
	/**
	 * All configured server descriptors, including those whose connect flag is off; only the
	 * connectable ones are read in populateOverview.
	 */
	private List mConnections;
	private boolean mOverviewAsTree;

	/**
	 * @param isStandalone	a window of its own, rather than one the engine's administration shows
	 */
	protected AbstractLogViewerAppplication(String aTitle, boolean isStandalone) {
		super(aTitle);
		mStandalone = isStandalone;
		mController = ClientController.getClientController();
		// every saved server, so that the servers dialog keeps those not to connect
		mConnections = new ArrayList(mController.getHostDescriptors());
		mOverview = new OverviewTableWrapper(this, isStandalone);
		mOverview.setViewConfiguration(this);
		mOverviewPanel.add(new JScrollPane(mOverview.getComponent()), "table");
		mOverviewPanel.add(new JScrollPane(mTree), "tree");
		mColumnSettings = loadColumnSettings();
	}

	/** Whether the client runs in a window of its own. */
	public static boolean isStandalone() {
		return mStandalone;
	}

	/**
	 * Returns a new list, so populateOverview can insert Local Logs into it without changing
	 * mConnections.
	 */
	private static List connectable(List someHostDescriptors) {
		List result = new ArrayList();
		for (Iterator itr = someHostDescriptors.iterator(); itr.hasNext();) {
			HostDescriptor host = (HostDescriptor) itr.next();
			if (host.getConnect()) {
				result.add(host);
			}
		}
		return result;
	}

	/**
	 * The column settings the user saved, or those of the reader settings: each log type's
	 * columns, shown as its reader defines.
	 */
	private static Map loadColumnSettings() {
		// The settings the column customizer saved in the user's home take precedence over the
		// reader defaults.
		File saved = new File(System.getProperty("user.home"), COLUMN_SETTINGS_FILE);
		if (saved.isFile()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved));
				try {
					// The file holds one serialized Map, used as it is without merging in reader
					// defaults.
					return (Map) in.readObject();
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// An unreadable file is only logged, and the defaults below are used instead.
				LOG.logWarning("The saved column settings cannot be read: " + e);
			} catch (ClassNotFoundException e) {
				LOG.logWarning("The saved column settings cannot be read: " + e);
			}
		}
		Map settings = new HashMap();
		try {
			for (Iterator readers = ReaderSettings.getReaderSettings().getReaderIDs().iterator(); readers.hasNext();) {
				String reader = (String) readers.next();
				// A LinkedHashMap keeps the columns in the order the reader defines them.
				Map columns = new LinkedHashMap();
				for (Iterator itr = new LogPropertyReader(reader).getLogRecordDefinition().getMonitoredDataDefinitions().iterator(); itr.hasNext();) {
					MonitoredDataDefinition column = (MonitoredDataDefinition) itr.next();
					columns.put(column.getMonitoredDataDefinitionID(), new ColumnSettings(column.getMonitoredDataDefinitionID(),
							column.getDisplayName(), column.isDefaultDisplay()));
				}
				settings.put(reader, columns);
			}
		} catch (IOException e) {
			// Failing to read the reader definitions is turned into a runtime exception, so
			// construction fails.
			throw new BAMRuntimeException(LOG.getLocation(), e);
		}
		return settings;
	}

	public Frame getFrame() {
		return this;
	}

	public IViewConfiguration getViewConfiguration() {
		return this;
	}

	public Collection getMonitoredApplications() {
		return mApplicationNodes;
	}

	public Map getColumnSettings() {
		return mColumnSettings;
	}

	public List getConfiguratedConnections() {
		return mConnections;
	}

	public void setConfiguratedConnections(List aHostDescriptorList) {
		mConnections = aHostDescriptorList;
	}

	/**
	 * Lists the logs of the configured servers and of Local Logs; a server that cannot be
	 * reached is shown with its error.
	 */
	public void populateOverview() {
		clearOverview();
		List hosts = connectable(mConnections);
		// Local Logs always comes first, whatever servers are configured.
		hosts.add(0, LogDepotFactory.INTEGRATED_HOST_DESCRIPTOR__);
		for (Iterator itr = hosts.iterator(); itr.hasNext();) {
			HostDescriptor host = (HostDescriptor) itr.next();
			// Each round starts a host as connected with no error, so the check below sees only
			// what this round's reading left on the descriptor.
			host.setConnectionErrorMessage(null);
			host.setConnected(true);
			LogApplicationNode node = new LogApplicationNode(host);
			mApplicationNodes.add(node);
			mRoot.add(node);
		}
		List errors = new ArrayList();
		// The logs of all hosts are fetched in one call and added one by one.
		Set logs = mController.getLogDescriptors(hosts, errors);
		for (Iterator itr = logs.iterator(); itr.hasNext();) {
			addLogToOverview((LogDescriptor) itr.next());
		}
		mTreeModel.reload();
		StringBuilder status = new StringBuilder(logs.size() + " logs");
		for (Iterator itr = hosts.iterator(); itr.hasNext();) {
			HostDescriptor host = (HostDescriptor) itr.next();
			String error = host.getConnectionErrorMessage();
			// For example, 12 logs and an unreachable server "QA" whose error is "timeout" give
			// "12 logs; not connected: QA (timeout)". Marking the host not connected also makes
			// its tree label show the error.
			if (!host.isConnected() || (error != null && error.length() > 0)) {
				host.setConnected(false);
				status.append("; not connected: " + host.getApplicationName() + " (" + host.getConnectionErrorMessage() + ")");
			}
		}
		mStatus.setText(status.toString());
	}

	/**
	 * Finds the server node by equal host descriptor; otherwise it creates one and adds it to both
	 * the list and the tree.
	 */
	private LogApplicationNode applicationNode(HostDescriptor aHost) {
		for (Iterator itr = mApplicationNodes.iterator(); itr.hasNext();) {
			LogApplicationNode node = (LogApplicationNode) itr.next();
			if (aHost != null && aHost.equals(node.getHostDescriptor())) {
				return node;
			}
		}
		LogApplicationNode node = new LogApplicationNode(aHost);
		mApplicationNodes.add(node);
		mRoot.add(node);
		return node;
	}

	/**
	 * Nodes of a server are matched by their node description text, and a missing one is created
	 * under the server.
	 */
	private static LogClusterNode clusterNode(LogApplicationNode anApplication, LogDepot aDepot) {
		for (Enumeration children = anApplication.children(); children.hasMoreElements();) {
			LogClusterNode node = (LogClusterNode) children.nextElement();
			if (node.getLogDepot().getNodeDescription().equals(aDepot.getNodeDescription())) {
				return node;
			}
		}
		LogClusterNode node = new LogClusterNode(aDepot);
		anApplication.add(node);
		return node;
	}

	/**
	 * The table gets every log, while the tree leaves out those the overview hides.
	 */
	public void addLogToOverview(LogDescriptor aLogDescriptor) {
		LogFileNode node = new LogFileNode(aLogDescriptor);
		addToTree(node);
		mTreeModel.reload();
		mOverview.add(node);
	}

	/** Puts a log under its server and node in the tree, unless the overview hides it. */
	private void addToTree(LogFileNode aFileNode) {
		if (!OverviewFacade.isHidden(aFileNode)) {
			LogDepot depot = aFileNode.getLogDescriptor().getLogDepot();
			clusterNode(applicationNode(depot.getHostDescriptor()), depot).add(aFileNode);
		}
	}

	public void clearOverview() {
		mOverview.clear();
		mApplicationNodes.clear();
		mRoot.removeAllChildren();
		mTreeModel.reload();
	}

	public void refreshOverview() {
		populateOverview();
	}

	/** Lists a log again, as its node describes it now. */
	public void refreshFileNode(LogFileNode aFileNode) {
		// The log's depot is asked again for the descriptor by object name; the old node is
		// removed from table and tree before the new one is added.
		LogDescriptor log = aFileNode.getLogDescriptor();
		LogDescriptor now = log.getLogDepot().getLogDescriptor(log.getObjectName());
		removeFromOverview(aFileNode);
		addLogToOverview(now);
	}

	/** Lists the logs of a node of a server again. */
	public void refreshClusterNode(LogApplicationNode parentAppNode, LogClusterNode theCluster) {
		// The children are copied first so that removing nodes does not change the enumeration
		// being walked.
		List children = new ArrayList();
		for (Enumeration e = theCluster.children(); e.hasMoreElements();) {
			children.add(e.nextElement());
		}
		for (Iterator itr = children.iterator(); itr.hasNext();) {
			removeFromOverview((LogFileNode) itr.next());
		}
		// The cluster node stays in the tree while it is empty, and clusterNode finds it again for
		// the re-added logs.
		for (Iterator itr = theCluster.getLogDepot().getLogDescriptors().iterator(); itr.hasNext();) {
			addLogToOverview((LogDescriptor) itr.next());
		}
	}

	public void refreshApplicationNode(LogApplicationNode theAppNode) {
		List clusters = new ArrayList();
		for (Enumeration e = theAppNode.children(); e.hasMoreElements();) {
			clusters.add(e.nextElement());
		}
		for (Iterator itr = clusters.iterator(); itr.hasNext();) {
			refreshClusterNode(theAppNode, (LogClusterNode) itr.next());
		}
	}

	protected void removeFromOverview(LogFileNode aFileNode) {
		mOverview.removeLogFile(aFileNode.getLogDescriptor());
		removeFromTree(aFileNode);
	}

	protected void removeFromTree(LogFileNode aFileNode) {
		// Compares by LogFileNode.equals, that is by descriptor, and removes only the first match.
		for (Enumeration e = mRoot.depthFirstEnumeration(); e.hasMoreElements();) {
			Object node = e.nextElement();
			if (node instanceof LogFileNode && node.equals(aFileNode)) {
				((LogFileNode) node).removeFromParent();
				break;
			}
		}
		mTreeModel.reload();
	}

	/**
	 * Takes away the servers that are not in the list, with their logs.
	 *
	 * @param someApplicationNodes LogApplicationNodes of the servers to keep
	 */
	public void removeApplicationNodes(List someApplicationNodes) {
		// Iterates over a copy because matching nodes are removed from mApplicationNodes inside
		// the loop.
		for (Iterator itr = new ArrayList(mApplicationNodes).iterator(); itr.hasNext();) {
			LogApplicationNode node = (LogApplicationNode) itr.next();
			if (!someApplicationNodes.contains(node)
					&& !LogDepotFactory.INTEGRATED_HOST_DESCRIPTOR__.equals(node.getHostDescriptor())) {
				// Table rows are matched by their depot's host descriptor; removing the server
				// node below takes its nodes and logs out of the tree.
				for (Iterator logs = new ArrayList(mOverview.getFileNodes()).iterator(); logs.hasNext();) {
					LogDescriptor log = ((LogFileNode) logs.next()).getLogDescriptor();
					if (node.getHostDescriptor().equals(log.getLogDepot().getHostDescriptor())) {
						mOverview.removeLogFile(log);
					}
				}
				mApplicationNodes.remove(node);
				node.removeFromParent();
			}
		}
		mTreeModel.reload();
	}

	public void toggleOverviewDisplayMode() {
		mOverviewAsTree = !mOverviewAsTree;
		((CardLayout) mOverviewPanel.getLayout()).show(mOverviewPanel, mOverviewAsTree ? "tree" : "table");
	}

	public boolean isOverviewDisplayAsTree() {
		return mOverviewAsTree;
	}

	/** Hides the logs without records, or shows them again; the item's text tells which comes next. */
	public void hideBadLogs(JMenuItem anItem) {
		// Flips the global hide flag, and the table redraws with the new flag.
		OverviewFacade.setHideBadFiles(!OverviewFacade.getHideBadFiles());
		mOverview.allChanged();
		for (Iterator itr = mOverview.getFileNodes().iterator(); itr.hasNext();) {
			LogFileNode node = (LogFileNode) itr.next();
			// Every log is detached and added back through addToTree, which leaves out those now
			// hidden.
			node.removeFromParent();
			addToTree(node);
		}
		mTreeModel.reload();
		// The text names the action the next click will take.
		anItem.setText(OverviewFacade.getHideBadFiles() ? "Show empty logs" : "Hide empty logs");
	}

	public void logSelected(String aLogType) {
		mStatus.setText("Selected a log of type " + aLogType);
		changeStateOfTollBarAndMenuWhenAllFilesClose(true);
	}

	public void removeArchiveNodes(LogFileNode theFileNameNode) {
		mOverview.removeArchiveNodes(theFileNameNode);
	}

	/** The log selected in the overview's table or tree, or null. */
	protected LogFileNode getSelectedLogFileNode() {
		// In tree mode a selected server or node gives null, since only LogFileNode counts as a
		// log.
		if (mOverviewAsTree) {
			Object node = mTree.getLastSelectedPathComponent();
			return node instanceof LogFileNode ? (LogFileNode) node : null;
		}
		return mOverview.getSelectedLogFileNode();
	}

	/** The logs selected in the overview's table or tree. */
	public List getSelectedLogFileNodes() {
		if (!mOverviewAsTree) {
			return mOverview.getSelectedLogFileNodes();
		}
		List nodes = new ArrayList();
		TreePath[] paths = mTree.getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++) {
			if (paths[i].getLastPathComponent() instanceof LogFileNode) {
				nodes.add(paths[i].getLastPathComponent());
			}
		}
		return nodes;
	}

	/** The depot of the selected log, or Local Logs. */
	protected LogDepot getSelectedLogDepot() {
		LogFileNode node = getSelectedLogFileNode();
		// Without a selected log, actions that need a depot fall back to Local Logs.
		return node != null ? node.getLogDescriptor().getLogDepot() : LogDepotFactory.getIntegratedLogDepot();
	}
}
