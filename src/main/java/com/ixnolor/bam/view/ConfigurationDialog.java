/*
 * Edits the list of Log Viewer server connections in a modal table dialog and turns each row into
 * a HostDescriptor. getInstance builds the one dialog, whose constructor loads descriptors from
 * the viewer or the ClientController and fills the table model through initTable. Add and Edit
 * open a ConfigurationInputDialog whose item listener writes a table row, and Test connection
 * probes the selected row through LogDepotFactory. Ok checks every port, replaces and saves the
 * controller's descriptors and hands the checked rows to the viewer, while Cancel or Escape
 * reloads the table from the controller. The table model and the renderer both read the server
 * type column: LOCAL rows are gray and read-only, and the protocol decides which credential
 * columns can be edited.
 */
package com.ixnolor.bam.view;

import com.ixnolor.bam.application.ClientController;
import com.ixnolor.bam.application.logdepot.LogDepot;
import com.ixnolor.bam.application.logdepot.LogDepotFactory;
import com.ixnolor.bam.jmx.connector.ConnectionProtocol;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.LVVersion;
import com.ixnolor.bam.util.Version;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The ConfigurationDialog class provides a JTable with input fields for the
 * Log Viewer server(s): name, hostname, port number, server type, router
 * string, user, password and whether to connect. Provides functionality to
 * save the server connections as a HostDescriptor list.
 *
 * @see com.ixnolor.bam.jmx.connector.HostDescriptor
 */
public class ConfigurationDialog extends JDialog implements ActionListener {

	private static final String MBEAN_SERVER_NAME = "LVMBeanServer";

	/**
	 * The order of these headers must match the *_COLUMN indices below. The constructor also finds
	 * the Password and Server Type columns by this exact text, so renaming a header breaks that
	 * lookup.
	 */
	private static final String[] COLUMN_NAMES = new String[] {
		"Name",
		"Host Name",
		"Port Number",
    "Server Type",
    "Router String",
    "User",
    "Password",
    "Connect" };

  /**
   * Raw list of HostDescriptor objects that initTable copies into the table; closeWindow replaces
   * it with the controller's list.
   */
  private List mHostDescriptors;

	private JTable mTable;
	private JButton mBtnAdd;
	private JButton mBtnEdit;
	private JButton mBtnDelete;
	private JButton mBtnConnect;
	private JButton mBtnSave;
	private JButton mBtnCancel;

  /**
   * Holds the edited rows, which are not stored anywhere else until Ok runs saveAndConnect.
   */
  private ConfigurationTableModel mTableModel;
  private InputDialog mInputDialog;
  /**
   * A new one is created on every Add or Edit; the item listeners read their values from whichever
   * dialog is stored here.
   */
  private ConfigurationInputDialog mConfigurationInputDialog;

	/**
	 * Set only as a side effect of getHostDescriptors, which the constructor calls before any
	 * button can use it.
	 */
	private ClientController mClientController;

  private ILogViewerApplication mViewer;

  /**
   * The single dialog, created on the first getInstance call.
   */
  private static ConfigurationDialog INSTANCE;

  /**
   * Model indices used by the table model, the renderer, initTable and the methods that read rows
   * back; they must match COLUMN_NAMES.
   */
  static final int NAME_COLUMN        = 0;
  static final int HOST_COLUMN        = 1;
  static final int PORT_COLUMN        = 2;
  static final int SERVER_TYPE_COLUMN = 3;
  static final int ROUTER_COLUMN      = 4;
  static final int USER_COLUMN        = 5;
  static final int PASSWORD_COLUMN    = 6;
  static final int CONNECT_COLUMN     = 7;
  		
  /**
   * Create a new ConfigurationDialog. The ConfigurationDialog will provide a
   * table with fields for specifying the configuration details of the
   * servers to connect to.
   * 
   * @param logViewer the owning log viewer application
   * @param title the dialog title
   */
  private ConfigurationDialog(ILogViewerApplication logViewer, String title) {
    // The true flag makes the dialog modal, so showing it blocks input to the owner frame until it
    // is hidden.
    super(logViewer.getFrame(), title, true);
    mViewer = logViewer;

    // get host descriptors
    mHostDescriptors = getHostDescriptors();

		getContentPane().setLayout(new GridBagLayout());

    // initialize table columns
    mTableModel = new ConfigurationTableModel(this);
		mTable = new JTable(mTableModel);
    // Must run after both the model and mHostDescriptors exist; on this first call the model is
    // still empty.
    initTable();
    // getColumnClass gives String for column 0, so this renderer covers every String column,
    // including the password masking. The server type column gets its own renderer below, and the
    // Boolean connect column keeps JTable's checkbox renderer.
    mTable.setDefaultRenderer(mTable.getColumnClass(NAME_COLUMN), new CellRenderer(this));
    TableColumn pwColumn = mTable.getColumn("Password");
    pwColumn.setCellEditor(new DefaultCellEditor(new JPasswordField()));    
    TableColumn serverTypeColumn = mTable.getColumn("Server Type");

    // Only these three protocols can be picked, so a LOCAL row can only come from descriptors
    // loaded at start.
    JComboBox serverTypeList = new JComboBox( new ConnectionProtocol[]{ ConnectionProtocol.JRMP, ConnectionProtocol.P4, ConnectionProtocol.NI_JRMP } );
    serverTypeColumn.setCellEditor(new DefaultCellEditor(serverTypeList));    
    CellRenderer renderer = new CellRenderer(this);
    renderer.setToolTipText( "Select Server's Protocol" );
    serverTypeColumn.setCellRenderer( renderer );

    // disable buttons when nothing is selected
		mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow returns -1 when no row is selected, which disables the three row buttons.
        boolean aRowSelected = mTable.getSelectedRow() != -1;

        mBtnDelete.setEnabled(aRowSelected);
        mBtnConnect.setEnabled(aRowSelected);
        mBtnEdit.setEnabled(aRowSelected);
      }
		});

		JScrollPane scrollPane = new JScrollPane(mTable);
    // Escape anywhere in the focused window discards the edits the same way Cancel does.
    mTable.registerKeyboardAction(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        closeWindow();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    ViewUtil.makeComponent(getContentPane(), scrollPane, 0, 0, 1, 1, 1.0, 1.0);

		// add Add button
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

		JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 1, 5, 5));
		mBtnAdd = new JButton("Add...");
		mBtnAdd.addActionListener(this);
    mBtnAdd.setMnemonic(KeyEvent.VK_A);
		mBtnAdd.setAlignmentX(0.5f);
    buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		buttonPanel.add(mBtnAdd);

    ViewUtil.makeComponent(panel, buttonPanel, 0, 0, 1, 1, 0.0, 0.0);

    buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 1, 5, 5));

		// add Edit button
		mBtnEdit= new JButton("Edit...");
		mBtnEdit.addActionListener(this);
    mBtnEdit.setMnemonic(KeyEvent.VK_E);
    // Edit, Delete and Test connection start disabled and are enabled by the selection listener
    // above.
    mBtnEdit.setEnabled(false);
		mBtnEdit.setAlignmentX(0.5f);
		buttonPanel.add(mBtnEdit);
    buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    ViewUtil.makeComponent(panel, buttonPanel, 0, 1, 1, 1, 0.0, 0.0);
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 1, 5, 5));

		// add Delete button
    mBtnDelete = new JButton("Delete");
    mBtnDelete.addActionListener(this);
    mBtnDelete.setMnemonic(KeyEvent.VK_D);
    mBtnDelete.setEnabled(false);
    mBtnDelete.setAlignmentX(0.5f);
		buttonPanel.add(mBtnDelete);
    buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    ViewUtil.makeComponent(panel, buttonPanel, 0, 2, 1, 1, 0.0, 0.0);
    JPanel spacePanel = new JPanel();
    spacePanel.setSize(10, 10);
    ViewUtil.makeComponent(panel, spacePanel, 0, 3, 1, 1, 0.0, 1.0);
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 1, 5, 5));

		// add connect button
    mBtnConnect = new JButton("Test connection");
    mBtnConnect.addActionListener(this);
    mBtnConnect.setEnabled(false);
    mBtnConnect.setMnemonic(KeyEvent.VK_C);
    mBtnConnect.setAlignmentX(0.5f);
    buttonPanel.add(mBtnConnect);
    buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    ViewUtil.makeComponent(panel, buttonPanel, 0, 4, 1, 1, 0.0, 0.0);
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 1, 5, 5));

		// add Save button
    mBtnSave = new JButton("Ok");
		mBtnSave.addActionListener(this);
    mBtnSave.setMnemonic(KeyEvent.VK_O);
    mBtnSave.setAlignmentX(0.5f);
    buttonPanel.add(mBtnSave);
    buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    ViewUtil.makeComponent(panel, buttonPanel, 0, 5, 1, 1, 0.0, 0.0);
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 1, 5, 5));

		// add Cancel button
    mBtnCancel = new JButton("Cancel");
		mBtnCancel.addActionListener(this);
		mBtnCancel.registerKeyboardAction(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        closeWindow();
      }
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW); 
		mBtnCancel.setAlignmentX(0.5f);
		buttonPanel.add(mBtnCancel);
    buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    ViewUtil.makeComponent(panel, buttonPanel, 0, 6, 1, 1, 0.0, 0.0);
    ViewUtil.makeComponent(getContentPane(), panel, 1, 0, 1, 1, 0.0, 0.0);

    // allow for key shortcuts
		getRootPane().setDefaultButton(mBtnSave);
		mBtnSave.requestFocus();
    // Each resize calls adjustSize, which can call setSize again to grow the dialog back to its
    // preferred size.
    addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent e) {
        adjustSize();
			}
		});
	}

  /**
   * Makes sure this dialog is never smaller than its preferred size.
   */
  final void adjustSize() {
		Dimension size = getSize();
    Dimension preferredSize = getPreferredSize();
		// Each dimension takes the larger of current and preferred; with size 300x200 and
		// preferred 400x150 the result is 400x200.
		int width = size.width > preferredSize.width ? size.width : preferredSize.width;
		int height = size.height > preferredSize.height ? size.height : preferredSize.height;
		setSize(width, height);
	}

 	/**
	 * Catch and delegate events to specific handling methods
	 *
	 * @param e
	 *            the event which caused the notification
	 */
	public void actionPerformed(ActionEvent e) {
    // A BAMRuntimeException from any handler is shown as an error box; other exceptions are not
    // caught here.
    try {
      if (e.getSource() == mBtnSave) {
        saveAndConnect();
      } else if (e.getSource() == mBtnDelete) {
        deleteHostDescriptor();
      } else if (e.getSource() == mBtnAdd) {
        addHostDescriptor();
      } else if (e.getSource() == mBtnEdit) {
        editHostDescriptor();
      } else if (e.getSource() == mBtnConnect) {
        connectMBeanServer();
      } else if (e.getSource() == mBtnCancel) {
        closeWindow();
      }
    } catch (BAMRuntimeException err) {
			JOptionPane.showMessageDialog(this, ViewUtil.removeTabFromString(err.getMessage()),
				"Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Discards the edits: the table shows the saved servers again.
   */
  private void closeWindow() {
    // Drops any half-typed cell value so it is not committed into the table after the rows are
    // reloaded.
    if( mTable.getCellEditor() != null )
      mTable.getCellEditor().cancelCellEditing();
    mTableModel.setRowCount(0);
    // Reloads from the controller rather than from the viewer, so Cancel returns to the last saved
    // configuration.
    mHostDescriptors = mClientController.getHostDescriptors();
    initTable();
    setVisible(false);
  }

	/**
	 * Prefers the viewer's configured connections, falls back to the controller's list, and
	 * returns an empty list when both are null. It also sets mClientController.
	 */
	private List getHostDescriptors() {
		List hostDescriptors = mViewer.getConfiguratedConnections();
		mClientController = ClientController.getClientController();

		if (hostDescriptors == null) {
			hostDescriptors = mClientController.getHostDescriptors();
			if(hostDescriptors == null)
				return new ArrayList();
			else
				return hostDescriptors;
		} else {
			return hostDescriptors;
    }
	}

	/**
	 * Commits any open cell edit, then builds one descriptor per row; a row that fails validation
	 * ends the method before anything is stored. Connect-marked hosts are checked for newer server
	 * versions, which only warns, then the controller's list is replaced and saved, and the viewer
	 * gets the connect-marked descriptors.
	 */
	private void saveAndConnect() {
    // add configuration to the ClientController and then connect to the specified MBeanServer
    if( mTable.getCellEditor() != null )
      mTable.getCellEditor().stopCellEditing();

		List allHostDescriptors = new ArrayList();
		List connectHostDescriptors = new ArrayList();

    try {
			for (int i = 0; i < mTableModel.getRowCount(); i++) {
        String name = mTableModel.getValueAt(i, NAME_COLUMN).toString();
        String hostname = mTableModel.getValueAt(i, HOST_COLUMN).toString();
        String port = mTableModel.getValueAt(i, PORT_COLUMN).toString();
        String serverType = mTableModel.getValueAt(i, SERVER_TYPE_COLUMN).toString();
        String router = mTableModel.getValueAt(i, ROUTER_COLUMN).toString();
        Object user = mTableModel.getValueAt(i, USER_COLUMN);
        Object pw = mTableModel.getValueAt(i, PASSWORD_COLUMN);
        // The connect column holds a Boolean, from initTable, from the input listeners and from
        // the checkbox editor.
        boolean connect = ((Boolean) mTableModel.getValueAt(i, CONNECT_COLUMN)).booleanValue();

        // Rows are reported from 1, so the row at index 2 is named entry 3 in the message.
        if (!validate(port, user, pw, serverType, name, i + 1))
          return;

        // The server type cell text is turned back into a ConnectionProtocol with getProtocol.
        HostDescriptor aHostDescriptor =
          new HostDescriptor(hostname, port, ConnectionProtocol.getProtocol(serverType), connect, router,
                             (user != null ? user.toString() : null), (pw != null ? pw.toString() : null), name);
        allHostDescriptors.add(aHostDescriptor);

        if (connect) {
          connectHostDescriptors.add(aHostDescriptor);
        }
      }

      // For each connect-marked host only the first returned depot is asked for its version. A
      // null version or one above Version.VERSION_NUM gives a warning, but saving still goes on.
      Iterator iter = connectHostDescriptors.iterator();
      while (iter.hasNext()) {
        HostDescriptor hd = (HostDescriptor) iter.next();
        Map logDepots = LogDepotFactory.getHostLogDepots(hd);
        if (logDepots.size() > 0) {
          LogDepot logDepot = (LogDepot) logDepots.values().iterator().next();
					LVVersion serverVersion = logDepot.getServerVersion();
          // A new map is built for each host, so it holds at most that one host.
          Map newerServers = new HashMap();
					if (serverVersion == null || serverVersion.getVersionNum() > Version.VERSION_NUM) {
						newerServers.put(hd, serverVersion);
					}
					if (newerServers.size() > 0) {
						String newerServer = "";
						for (Iterator itr =
								newerServers.keySet().iterator(); itr.hasNext();) {
							HostDescriptor hdtemp = (HostDescriptor) itr.next();
							newerServer += "\t" + hdtemp.getHostName() + " " + "(" + newerServers.get(hd) + ")" + (itr.hasNext() ? "," : "") + "\n";
						}
            JOptionPane.showMessageDialog( this, "This client is using Log Viewer API version 2\nThe following server(s) use newer versions:\n" + newerServer + "Some features may not be supported. Please update the client."  , "Warning",  JOptionPane.WARNING_MESSAGE );

					}

        }
      }

      // save configuration
      
      mClientController.deleteAllHostDescriptors();
      // The controller's list is replaced in table row order, so deleted rows disappear from the
      // saved configuration.
      mClientController.addAllHostDescriptors(allHostDescriptors);
      
      try {
    	  // A failed save is reported, but the viewer is still given the new connections below.
    	  mClientController.saveConfiguration( ViewUtil.getOwnerFrame( this ) );
      }
      catch( BAMRuntimeException ex ) {
        JOptionPane.showMessageDialog( this, ViewUtil.removeTabFromString(ex.getMessage()), "Error",  JOptionPane.ERROR_MESSAGE );
      }

      // Only rows with the connect box checked reach the viewer; unchecked rows are saved but not
      // connected.
      mViewer.setConfiguratedConnections(connectHostDescriptors);
      // Builds an application node for each connect-marked host and passes them to
      // removeApplicationNodes before populateOverview runs.
      cleanupRemovedHostDescriptor(connectHostDescriptors);
      setVisible(false);
			mViewer.populateOverview();
    } catch (BAMRuntimeException ex) {
		JOptionPane.showMessageDialog( this, ViewUtil.removeTabFromString(ex.getMessage()), "Error",  JOptionPane.ERROR_MESSAGE );
    }
	}

    /**
     * Copies the input dialog's values into rowValues and appends TRUE. When the dialog returns
     * one value for each column before the connect column, the appended value lands at
     * CONNECT_COLUMN. Subclasses call this first and then use rowValues.
     */
    private class ConfigurationInputDialogItemListener implements ItemListener {
        Object[] dialogValues, rowValues;
        public void itemStateChanged(ItemEvent e) {
            dialogValues = mConfigurationInputDialog.getSelectedObjects();
            // Example: seven dialog values give an eight-slot row whose slot 7, the connect
            // column, is TRUE.
            rowValues = new Object[dialogValues.length + 1];
            for (int i = 0; i < dialogValues.length; i++) {
                rowValues[i] = dialogValues[i];
            }
            rowValues[dialogValues.length] = Boolean.TRUE;
            // The input dialog gives the protocol's name; the table holds the ConnectionProtocol.
            rowValues[SERVER_TYPE_COLUMN] = ConnectionProtocol.getProtocol(dialogValues[SERVER_TYPE_COLUMN].toString());
        }
    }

	/**
	 * Opens an empty input dialog; its listener appends the new row and selects it, and the
	 * selection listener then enables the row buttons.
	 */
	private void addHostDescriptor() {

    JFrame frame = (JFrame)ViewUtil.getOwnerFrame(this);
    mConfigurationInputDialog = new ConfigurationInputDialog(frame, "Add a Log Viewer Server", null);
    mConfigurationInputDialog.setLocationRelativeTo(this);
    mConfigurationInputDialog.pack();
    mConfigurationInputDialog.addItemListener(new ConfigurationInputDialogItemListener() {
      public void itemStateChanged(ItemEvent e) {
          super.itemStateChanged(e);
          mTableModel.addRow(rowValues);
          // The new row is always the last one, at index getRowCount() - 1.
          mTable.setRowSelectionInterval(mTableModel.getRowCount() - 1, mTableModel.getRowCount() - 1);
      }
    });
    mConfigurationInputDialog.show();
  }

  /**
   * Builds a descriptor from the selected row to prefill the input dialog, and does nothing when
   * no row is selected.
   */
  private void editHostDescriptor() {
    int selectedRow = mTable.getSelectedRow();

    if (selectedRow != -1) {
      String applicationName = mTableModel.getValueAt(selectedRow, NAME_COLUMN).toString();
      String hostName = mTableModel.getValueAt(selectedRow, HOST_COLUMN).toString();
      String portNumber = mTableModel.getValueAt(selectedRow, PORT_COLUMN).toString();
      String serverType = mTableModel.getValueAt(selectedRow, SERVER_TYPE_COLUMN).toString();
      String router = mTableModel.getValueAt(selectedRow, ROUTER_COLUMN).toString();
      Object user = mTableModel.getValueAt(selectedRow, USER_COLUMN);
      Object pw = mTableModel.getValueAt(selectedRow, PASSWORD_COLUMN);

      HostDescriptor hostDescriptor =
          new HostDescriptor(hostName, portNumber, ConnectionProtocol.getProtocol(serverType), true, router, (user != null ? user.toString() : null), (pw != null ? pw.toString() : null), applicationName);

      JFrame frame = (JFrame)ViewUtil.getOwnerFrame(this);
      mConfigurationInputDialog = new ConfigurationInputDialog(frame, "Edit Log Viewer Server", hostDescriptor);
      mConfigurationInputDialog.setLocationRelativeTo(this);
      mConfigurationInputDialog.pack();
      mConfigurationInputDialog.addItemListener(new ConfigurationInputDialogItemListener() {
        public void itemStateChanged(ItemEvent e) {
            super.itemStateChanged(e);
            rowValues[dialogValues.length] = Boolean.TRUE;
            // Writes every column of the selected row, in the model's column order, including the
            // connect column. An edited entry therefore always ends up marked for connection.
            for (int i = 0; i < mTable.getColumnCount(); i++) {
                // The row is looked up again when the event fires, not taken from selectedRow
                // above.
                mTableModel.setValueAt(rowValues[i], mTable.getSelectedRow(), i);
            }
        }
      });
      mConfigurationInputDialog.show();
    }
  }

  /**
   * Removes the selected rows from last to first so each removal leaves the lower indices
   * unchanged. With rows 1 and 3 selected, row 3 goes first; removing row 1 first would move the
   * old row 3 to index 2.
   */
  private void deleteHostDescriptor() {
		int[] selectedRows = mTable.getSelectedRows();

		for (int i = selectedRows.length - 1; i >= 0; i--) {
			if (selectedRows[i] != -1) {
        mTableModel.removeRow(selectedRows[i]);
      }
		}

    // The buttons are disabled directly, since after removal no row stays selected.
    mBtnDelete.setEnabled(false);
    mBtnEdit.setEnabled(false);
    mBtnConnect.setEnabled(false);
	}

  /**
   * Commits any open cell edit and builds a descriptor from the selected row with connect set to
   * true. It calls resetHostLogDepots before getHostLogDepots, then reports failure when no depot
   * comes back, when the version is unsupported or when the log descriptor list is null, and
   * success otherwise. Any exception is shown in an ExceptionDialog.
   */
  private void connectMBeanServer() {
    try {
		  int selectedRow = mTable.getSelectedRow();
      if (selectedRow != -1) {
        if( mTable.getCellEditor() != null )
          mTable.getCellEditor().stopCellEditing();

        String applicationName = mTableModel.getValueAt(selectedRow, NAME_COLUMN).toString();
        String hostName = mTableModel.getValueAt(selectedRow, HOST_COLUMN).toString();
        String portNumber = mTableModel.getValueAt(selectedRow, PORT_COLUMN).toString();
        String serverType = mTableModel.getValueAt(selectedRow, SERVER_TYPE_COLUMN).toString();
        String router = mTableModel.getValueAt(selectedRow, ROUTER_COLUMN).toString();
        Object user = mTableModel.getValueAt(selectedRow, USER_COLUMN);
        Object pw = mTableModel.getValueAt(selectedRow, PASSWORD_COLUMN);

        HostDescriptor hd =
            new HostDescriptor(hostName, portNumber, ConnectionProtocol.getProtocol(serverType), true, router, (user != null ? user.toString() : null), (pw != null ? pw.toString() : null), applicationName);
        LogDepotFactory.resetHostLogDepots(hd);

        // check to make sure that this is a valid connection
        Map logDepots = LogDepotFactory.getHostLogDepots(hd);
        if (logDepots.size() == 0) {
          JOptionPane.showMessageDialog(this, "Cannot connect to the server. Please verify the configuration data or try again later.", "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }

        LogDepot logDepot = (LogDepot) logDepots.values().iterator().next();
				LVVersion serverVersion = logDepot.getServerVersion();
        // A null version counts as unsupported, and so does any number above the client's. An
        // equal or lower number passes.
        if (serverVersion == null || serverVersion.getVersionNum() > Version.VERSION_NUM) {
          JOptionPane.showMessageDialog(this, "The server (" + serverVersion + ") is not supported by the client (version " + Version.VERSION_NUM + ")", "Error", JOptionPane.ERROR_MESSAGE);
				  return;
				}
        List logDescriptors = logDepot.getLogDescriptors();
        if (logDescriptors == null) {
          JOptionPane.showMessageDialog(this, "Cannot connect to the server. Please verify the configuration data or try again later.", "Error", JOptionPane.ERROR_MESSAGE);
        } else {
          JOptionPane.showMessageDialog(this, "Succeeded in testing the connection to this server", "Info", JOptionPane.INFORMATION_MESSAGE);
        }

      } else {
        JOptionPane.showMessageDialog(this, "Please select a row.", "Info", JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (BAMRuntimeException runE) {
      ExceptionDialog.showErrorMessage(ViewUtil.getOwnerFrame(this), runE);
    } catch (Exception e) {
      ExceptionDialog.showErrorMessage(ViewUtil.getOwnerFrame(this), e);
    }
  }

	/**
	 * Initializes the table using the configured host descriptors.
	 */
	private void initTable() {

		// Appends rows to whatever the model already holds, so closeWindow clears the model before
		// calling it.
		if (mHostDescriptors != null) {
      Iterator itr = mHostDescriptors.iterator();
			while (itr.hasNext()) {
				HostDescriptor hostDescriptor = (HostDescriptor) itr.next();
				Object[] values = new Object[COLUMN_NAMES.length];
        values[NAME_COLUMN] = hostDescriptor.getApplicationName();
				values[HOST_COLUMN] = hostDescriptor.getHostName();
				values[PORT_COLUMN] = hostDescriptor.getPortNumber();
        values[SERVER_TYPE_COLUMN] = hostDescriptor.getProtocol();
        values[ROUTER_COLUMN] = hostDescriptor.getRouterString();
        // The router cell must not be null, because saveAndConnect and the other row readers call
        // toString on it.
        if( values[ROUTER_COLUMN] == null )
          values[ROUTER_COLUMN] = "";
        values[USER_COLUMN] = hostDescriptor.getUser();
        // The stored password is never loaded into the table, so a row saved without retyping it
        // carries an empty string.
        values[PASSWORD_COLUMN] = "";
        values[CONNECT_COLUMN] = Boolean.valueOf(hostDescriptor.getConnect());
        mTableModel.addRow(values);
      }
    }
  }

  /**
   * A DefaultTableModel with the fixed headers, where the protocol in each row decides which cells
   * can be edited.
   */
  static class ConfigurationTableModel extends DefaultTableModel {

    private final ConfigurationDialog dialog;
    
    /**
     * @param dialog the owning dialog
     */
    public ConfigurationTableModel(ConfigurationDialog dialog) {
      // Starts with no rows; initTable and the Add listener fill it.
      super(COLUMN_NAMES, 0);
      this.dialog = dialog;
    }

    /**
     * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int row, int col) {
      // check if the LOCAL protocol is selected
      if (getValueAt(row, SERVER_TYPE_COLUMN).equals(ConnectionProtocol.LOCAL)) {
        // No cell of a LOCAL row can be edited, not even the connect checkbox.
        return false;
      }
      // user and password are editable only for P4, the router string only for NI_JRMP
      if (col == USER_COLUMN || col == PASSWORD_COLUMN || col == ROUTER_COLUMN) {
        // The cast relies on the server type column holding a ConnectionProtocol. Example: a P4
        // row can edit user and password but not the router, an NI_JRMP row only the router, and a
        // JRMP row neither.
        ConnectionProtocol protocol = (ConnectionProtocol)getValueAt(row, SERVER_TYPE_COLUMN);
        if (col == USER_COLUMN || col == PASSWORD_COLUMN)
          return protocol.equals(ConnectionProtocol.P4);
        else if( col == ROUTER_COLUMN )
          return protocol.equals(ConnectionProtocol.NI_JRMP);
        else
          return false;
      } else {
        // Name, host, port, server type and connect can be edited in every row that is not LOCAL.
        return true;
      }
    }
    
    /**
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(int c){
      // Boolean makes the connect column render and edit as a checkbox.
      if( c == CONNECT_COLUMN )
        return Boolean.class;
      else if( c == SERVER_TYPE_COLUMN ) 
        return ConnectionProtocol.class;
      else
        return String.class;
    }
  }
  
  /**
   * The CellRenderer class makes it possible to gray out the LOCAL protocol
   * row in the configuration dialog.
   * 
   */
  private static class CellRenderer extends DefaultTableCellRenderer {

    private final ConfigurationDialog owner;
    
    /**
     * Creates a renderer for the given dialog.
     */
    public CellRenderer(ConfigurationDialog owner) {
      super();
      this.owner = owner;
    }

    /**
     * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(JTable,
     *      Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(
      JTable table,
      Object object,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {

      Component c =
        super.getTableCellRendererComponent(
          table,
          object,
          isSelected,
          hasFocus,
          row,
          column);

      // The background is set on every call, gray for LOCAL rows and white otherwise, so the
      // selection highlight does not show on these cells.
      if (table.getModel().getValueAt(row, SERVER_TYPE_COLUMN).equals(ConnectionProtocol.LOCAL)) {
          c.setBackground(Color.lightGray);
      } else
          c.setBackground(Color.white);
          ((JLabel) c).setOpaque(true);

      // Passwords show one asterisk per character, so "abc" becomes "***". Rows loaded by
      // initTable show nothing, since their password cell is empty.
      if (object != null) {
        if( column == PASSWORD_COLUMN )
        {
          String str = object.toString();
          String value = "";
          for( int i = 0; i < str.length(); i++ )
            value += "*";
            this.setText(value);
        }
        else
          this.setText(object.toString());
      } else {
          this.setText("");
      }
      return c;
    }

  }

	/**
	 * Only the port is checked. Any string Integer.parseInt accepts passes, such as "8080" or
	 * "-1", while "80a" shows the message and returns false.
	 */
	private boolean validate( String port, Object user, Object pw, String serverType, String name, int entryno) {
		try  {
			Integer.parseInt(port);
			return true;
		} catch(NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Port Number field of entry " + entryno + " must be a number between 1 and 65534." );
			return false;
		}
	}

	/**
	 * Makes one LogApplicationNode from the name, host and port of each descriptor and passes the
	 * whole list to the viewer at once.
	 */
	private void cleanupRemovedHostDescriptor( List hostDescriptors ) {
    List appNodes = new ArrayList();
    Iterator itr = hostDescriptors.iterator();
    while (itr.hasNext()) {
      HostDescriptor hostDescriptor = (HostDescriptor) itr.next();
      LogApplicationNode appNode =
        new LogApplicationNode(
          hostDescriptor.getApplicationName(),
          hostDescriptor.getHostName(),
          hostDescriptor.getPortNumber());
      appNodes.add(appNode);
    }
    mViewer.removeApplicationNodes( appNodes );
	}
	
	/**
	 * The arguments are used only on the first call; later calls return the existing dialog and
	 * ignore them.
	 */
	public static ConfigurationDialog getInstance(ILogViewerApplication logViewer, String title) {
    if (INSTANCE == null) {
      INSTANCE = new ConfigurationDialog(logViewer, title);
    }
    return INSTANCE;
  }

}
