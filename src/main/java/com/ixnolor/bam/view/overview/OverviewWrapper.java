package com.ixnolor.bam.view.overview;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.view.ILogViewerApplication;
import com.ixnolor.bam.view.LogFileNode;
import com.ixnolor.bam.view.ViewUtil;
import com.ixnolor.bam.view.config.IViewConfiguration;

import java.awt.Cursor;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This abstract class defines the basic methods that all implementations for
 * the log overview must support (such as clearing the overview or returning
 * the selection).
 */
public abstract class OverviewWrapper implements ChangeListener {

	/** Icon displayed in front of unconnected hosts and clusters. */
	public static final ImageIcon unconnectedIcon = ViewUtil
			.getIcon("/images/unconnected.gif"); //$NON-NLS-1$

	/** Icon for XML logs. */
	public static final ImageIcon xmlIcon = ViewUtil
			.getIcon("/images/xml.gif"); //$NON-NLS-1$

	/** Icon for SQL trace logs. */
	public static final ImageIcon sqlIcon = ViewUtil
			.getIcon("/images/sql.gif"); //$NON-NLS-1$

	/** 
	 * Icon for Standard logs
	 *  
	 */
	public final static ImageIcon sapjIcon = ViewUtil
	.getIcon("/images/sapj.gif");
	
	/** 
	 * Icon for ASCII logs
	 *  
	 */
	public final static ImageIcon asciiIcon = ViewUtil
	.getIcon("/images/ascii.gif");
	
	
	/** 
	 * Icon for SAT logs
	 *  
	 */
	public final static ImageIcon satIcon = ViewUtil
	.getIcon("/images/sat.gif");
	
	
	
	/** Icon for disconnected SQL trace logs. */
	public static final ImageIcon unconnected_sqlIcon = ViewUtil
			.getIcon("/images/unconnected_sql.gif"); //$NON-NLS-1$


	/** Icon for disconnected standard logs. */
	public static final ImageIcon unconnected_sapjIcon = ViewUtil
			.getIcon("/images/unconnected_sapj.gif"); //$NON-NLS-1$
	
	/** Icon for disconnected ascii logs. */
	public static final ImageIcon unconnected_asciiIcon = ViewUtil
			.getIcon("/images/unconnected_ascii.gif"); //$NON-NLS-1$

	/** Icon for disconnected xml logs. */
	public static final ImageIcon unconnected_xmlIcon = ViewUtil
			.getIcon("/images/unconnected_xml.gif"); //$NON-NLS-1$
	
	/** Icon for disconnected SAT logs. */
	public static final ImageIcon unconnected_satIcon = ViewUtil
			.getIcon("/images/unconnected_sat.gif"); //$NON-NLS-1$
	
	/** Icon for opened streaming SQL trace logs. */
	public static final ImageIcon opened_sqlIcon = ViewUtil
			.getIcon("/images/opened_sql.gif");

	/** Icon for opened streaming Standard logs. */
	public static final ImageIcon opened_sapjIcon = ViewUtil
			.getIcon("/images/opened_sapj.gif");





	/** Icon for opened streaming ASCII logs. */
	public static final ImageIcon opened_asciiIcon = ViewUtil
			.getIcon("/images/opened_ascii.gif"); //$NON-NLS-1$

	/** Icon for opened streaming  XML logs. */
	public static final ImageIcon opened_xmlIcon = ViewUtil
			.getIcon("/images/opened_xml.gif"); //$NON-NLS-1$
	
	/** Icon for opened streaming SAT logs. */
	public static final ImageIcon opened_satIcon = ViewUtil
			.getIcon("/images/opened_sat.gif"); //$NON-NLS-1$
	
	
	/** Icon for closed streaming SQL trace logs. */
	public static final ImageIcon closed_sqlIcon = ViewUtil
			.getIcon("/images/closed_sql.gif");

	/** Icon for closed streaming Standard logs. */
	public static final ImageIcon closed_sapjIcon = ViewUtil
			.getIcon("/images/closed_sapj.gif");

	/** Icon for closed streaming ASCII logs. */
	public static final ImageIcon closed_asciiIcon = ViewUtil
			.getIcon("/images/closed_ascii.gif"); //$NON-NLS-1$


	/** Icon for closed streaming  XML logs. */
	public static final ImageIcon closed_xmlIcon = ViewUtil
			.getIcon("/images/closed_xml.gif"); //$NON-NLS-1$
	
	/** Icon for closed streaming SAT logs. */
	public static final ImageIcon closed_satIcon = ViewUtil
			.getIcon("/images/closed_sat.gif"); //$NON-NLS-1$


	/** Icon for empty streaming SQL trace logs. */
	public static final ImageIcon empty_sqlIcon = ViewUtil
			.getIcon("/images/empty_sql.gif");

	/** Icon for empty streaming Standard logs. */
	public static final ImageIcon empty_sapjIcon = ViewUtil
			.getIcon("/images/empty_sapj.gif");

	/** Icon for empty streaming ASCII logs. */
	public static final ImageIcon empty_asciiIcon = ViewUtil
			.getIcon("/images/empty_ascii.gif"); //$NON-NLS-1$


	/** Icon for empty streaming  XML logs. */
	public static final ImageIcon empty_xmlIcon = ViewUtil
			.getIcon("/images/empty_xml.gif"); //$NON-NLS-1$
	
	/** Icon for empty streaming SAT logs. */
	public static final ImageIcon empty_satIcon = ViewUtil
			.getIcon("/images/empty_sat.gif"); //$NON-NLS-1$


	/** Icon for fileless SQL trace logs. */
	public static final ImageIcon fileless_sqlIcon = ViewUtil
			.getIcon("/images/fileless_sql.gif");

	/**
	 * Icon displayed in front of opened logs.
	 */
	public static final ImageIcon checkIcon = ViewUtil
			.getIcon("/images/logOpened.gif"); // $NON-NLS-1$

	/**
	 * Icon displayed in front of closed logs.
	 */
	public static final ImageIcon closedAndOkIcon = ViewUtil
			.getIcon("/images/logClosed.gif"); // $NON-NLS-1$

	
	/**
	 * Icon displayed in front of empty logs.
	 */
	public static final ImageIcon emptyIcon = ViewUtil
			.getIcon("/images/logEmpty.gif"); // $NON-NLS-1$

	/**
	 * Icon displayed in front of fileless logs.
	 */
	public static final ImageIcon filelessIcon = ViewUtil
			.getIcon("/images/logFileless.gif"); // $NON-NLS-1$

	/**
	 * Log viewer configuration object.
	 */
	protected static IViewConfiguration mViewConfiguration;

	/**
	 * Application that uses this overview.
	 */
	protected static ILogViewerApplication mApplication;

	/**
	 * Flag that indicates whether the overview runs in standalone mode.
	 */
	protected static boolean mIsStandalone;
	
	/**
	 * The flag is static, so the most recently constructed wrapper decides the mode for all
	 * wrappers and static helpers.
	 */
	protected static boolean isStandalone() {
		return mIsStandalone;
	}

	
	/**
	 * Creates a new log overview wrapper.
	 * 
	 * @param application
	 *            Corresponding application that uses this overview.
	 */
	public OverviewWrapper(ILogViewerApplication application, boolean isStandalone) {

		// These are static fields: constructing another wrapper overwrites the application and
		// mode seen by every existing wrapper.
		mApplication = application;
		mIsStandalone = isStandalone;

	}

	/**
	 * Fills the log overview.
	 * 
	 * @throws RemoteException 
	 * @throws NotBoundException 
	 * @throws MalformedURLException 
	 */
	public abstract void populate() throws RemoteException, NotBoundException, MalformedURLException, Exception;

	/**
	 * Removes all log files from the overview.
	 */
	public abstract void clear();

	/**
	 * Requests the focus for the underlaying GUI component.
	 */
	public abstract void setFocus();

	/**
	 * Removes the currently selected log file from the log overview.
	 */
	public abstract void removeSelectedLogFile();
	
	/**
	 * Removes the given log file from the overview table.
	 * 
	 * @param logDescriptor	The descriptor of the log that shall be removed
	 */
	public abstract void removeLogFile(LogDescriptor logDescriptor);
	
	/**
	 * Returns the host that the currently selected log file belongs to.
	 * 
	 * @return The descriptor of the host. If no host can be found for the
	 * currently selected node, <code>null</code> is returned. This can be from
	 * an inconsistent state of the log overview or if no node is selected
	 * currently.
	 */
	public abstract HostDescriptor getSelectedHostDescriptor();

	/**
	 * Returns the log descriptor of the currently selected log.
	 * 
	 * @return the selected Log Descriptor
	 */
	public abstract LogDescriptor getSelectedLogDescriptor();
	
	/**
	 * Returns the LogFileNode of the selected log.
	 * 
	 * @return The selected Log File Node.
	 */
	public abstract LogFileNode getSelectedLogFileNode();


	
	/**
	 * Returns the cluster ID of the selected log file.
	 * 
	 * @return The cluster ID if a log was selected and there is a cluster ID
	 *         available. Null otherwise.
	 */
	public abstract String getSelectionClusterID();

	/**
	 * Sets the view configuration file for further reference (especially by
	 * dialogs).
	 * 
	 * @param viewConfiguration
	 *            Current log viewer instance view configuration.
	 */
	public void setViewConfiguration(IViewConfiguration viewConfiguration) {
		
		// Shared by all wrappers. Until this is called, the configuration is null, and
		// OverviewTableWrapper.getSelectedHostDescriptor then returns null.
		mViewConfiguration = viewConfiguration;
	}
	
	/**
	 * setCursorType calls this method, so subclasses must return the displayed component, not
	 * null.
	 */
	public abstract JComponent getComponent();

	/**
	 * Returns the list of selected log file nodes. This method resolves the selection information from
	 * the list of selected rows. The method must map the selected row indexes
	 * with their proper log file node identifiers.
	 * 
	 * @return A list of selected LogFileNode instances.
	 */
	public abstract List getSelectedLogFileNodes();

	/**
	 * When a LogFileNode's state changes, this method gets called
	 * 
	 * @param event class Holds a LogFileNode object.
	 */
	public abstract void stateChanged(ChangeEvent event);		
	
	/**
	 * cursor is one of the predefined java.awt.Cursor type constants, such as WAIT_CURSOR or
	 * DEFAULT_CURSOR. The cursor is set on both the component and the application frame, so it
	 * shows over the whole window.
	 */
	public void setCursorType(int cursor) {
		
		// new Cursor(int) throws IllegalArgumentException for a value outside the predefined
		// cursor types.
		getComponent().setCursor(new Cursor(cursor));
		
		Frame frame = mApplication.getFrame();
		// Without a frame, only the component's cursor changes and a message goes to standard
		// error.
		if (frame != null) {
			frame.setCursor(new Cursor(cursor));
		} else {
			System.err.println("Log Viewer: Frame is null in setCursorType!");
		}
		
	}
}
