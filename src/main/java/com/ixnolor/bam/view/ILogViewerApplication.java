package com.ixnolor.bam.view;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.view.buffertable.ContentPane;
import com.ixnolor.bam.view.config.IViewConfiguration;

import java.awt.Frame;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Interface declaring operations on the application model that need to be made 
 * available to client objects of the application model.
 */
public interface ILogViewerApplication {

  /** Populates overview. */
  void populateOverview();
  
  /** Called when a log is selected in the overview. */
  void logSelected(String theAppName);
  
  /** Adds filelistener. */
  void addFileListener();

  /** Displays the given logs. */
  void displayLogs(List logdescList);

  /** Refreshes overview. */
  void refreshOverview();

  /** Refreshes file node and chldren in tree. */
  void refreshFileNode(LogFileNode theFileNode);

  /** Refreshes cluster node and leafs in server overview tree. */
  void refreshClusterNode(
    LogApplicationNode parentAppNode, LogClusterNode theCluster);

  /** Refreshes application node and alll child nodes. */
  void refreshApplicationNode(LogApplicationNode theAppNode);

  /** Clears overview tree. */
  void clearOverview();

  /** Toggles between tree and list display of overview tree. */
  void toggleOverviewDisplayMode();
  
  /** To supply Application frame for helper classes to be consistent with UI. */
  Frame getFrame();

  /** Notifies all content panes of a global filter change. */
  void notifyAllContentPanesOfGlobalFilterChange();

  /** Returns currently focused content pane. */
  ContentPane getFocusedContentPane();

  /** Informs about a change of the focused table. */
  void focusedTableChanged();
  
  /** Change icon and menu states. It depends on if it is reading/monitoring etc.*/
  void changeStateOfToolBarAndMenu(boolean selectreadingnode); 

  /**
   * This is the toolbar and menu state change for when all files are closed, with isSelected
   * passed in by the caller.
   */
  void changeStateOfTollBarAndMenuWhenAllFilesClose(boolean isSelected);
  /** Handles unregistration. */
  void unregister(HostDescriptor theHostDesc, LogDescriptor theSelectedLog);

  /** Removes the selected log. */
  void removeSelectedLog();

  /** Hide bad logs.*/
  void hideBadLogs(JMenuItem anItem);

  /** Show custom Attribute dialog.*/
  void showAttributeDialog();

  /** Remove Application node.*/
  void removeApplicationNodes(List aLogDepotList);

  /** Tells if overview is displayed as tree or list.*/
  boolean isOverviewDisplayAsTree();

  /** log can be closed here.*/
  void closeOpenedLogFile(LogFileNode theLogFileNode);

  /** Add a Log desciptor in GUI.*/
  void addLogToOverview(LogDescriptor theLogDescriptor);

  /** Get the configuration of the file connections.*/
  List getConfiguratedConnections();
  
  /** Set the configurated file connections.*/
  void setConfiguratedConnections(List aFilePropertiesList);

  /** Shows the properties.*/
  void showProperties();

  /** Shows the Server/Application/Log properties, depending on node selected
   *  in overview pane. 
   */
  void showServerProperties();

  /** Registers Online Monitoring on Directory.*/
  void addDirectoryListener();

  /** Sets the sorting state.*/
  void setSortingState(boolean sortingState);

  /** Removes archive nodes below the given file node.*/
  void removeArchiveNodes(LogFileNode theFileNameNode);

  /** Returns the view configuration.*/
  IViewConfiguration getViewConfiguration();
  
  /** Initializes the column settings of the filter panel.*/
  void initColumnSettingsForFilterPanel();

  /** Set indication in tab pane if error occurs during reading */
  void setErrorIndicator(ContentPane focusedContentPane);

  /**
   * Closes the log window for the given table pane together with the docking window that holds it.
   */
  void doCloseLogWindow(LogTablePane theLogTablePane,DockingWindow theDockingWindow);

}
