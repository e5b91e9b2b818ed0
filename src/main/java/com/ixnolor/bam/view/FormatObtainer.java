package com.ixnolor.bam.view;

import com.sap.tc.logging.FormatterType;
import com.ixnolor.bam.application.MonitorableFileHandler;
import com.ixnolor.bam.util.LVVersion;
import com.ixnolor.bam.util.Tracer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  The format of file should be automatically recognized and displayed on GUI.<br>
 *  This class is for automatic detection when the selected file is changed.  
 */

public class FormatObtainer extends JPanel implements PropertyChangeListener,
    ListSelectionListener{
  
  private JRadioButton[] mRadioButtons;
  private ButtonGroup mGroup;
  

  /**
   * This is set or cleared only by propertyChange. valueChanged works on a local variable.
   */
  File mCurrentFile = null; //remember for formatter in case of change of tab index
  /** Logger instance. */
  Tracer mTracer = new Tracer(FormatObtainer.class);
  
  MonitorableFileHandler mMonitorableFileHandler;
  
  public FormatObtainer(MonitorableFileHandler monitorableFileHandler) {
    this.mMonitorableFileHandler = monitorableFileHandler ;
    
  }

  public void propertyChange(PropertyChangeEvent e) {
    // An unknown server version counts as 0, so format detection is skipped unless the version
    // number is greater than 1.
    int serverVers = 0;
    //  format type is enabled only for server version numbers greater than 1
    LVVersion serverVersion = mMonitorableFileHandler.getLogDepot().getServerVersion();
    if (serverVersion != null) {
      serverVers = serverVersion.getVersionNum();
    }
    if (serverVers > 1) {
      String prop = e.getPropertyName();

      if ("directoryChanged".equals(prop)) {
        //we have new directory. the old selected file is no more
        mCurrentFile = null;
      } else if ("SelectedFileChangedProperty".equals(
          prop)) {
        // The new value can be null when the selection is cleared. In that case the radio buttons
        // are left unchanged.
        mCurrentFile = (File) e.getNewValue();
        if (mCurrentFile != null) {

          //file is selected: update radio buttons
          
          // ask the file handler for the format of the selected file
          String formatType = mMonitorableFileHandler.getFormatterType (mCurrentFile.getAbsolutePath());
          mTracer.traceInfo("The format for the log file " + mCurrentFile.getAbsolutePath() + "was= " + formatType);
          // Only an existing regular file updates the buttons, so a selected directory is skipped.
          if (formatType != null && mCurrentFile.isFile()) {
            //update radiobuttons   
            updateRadiobuttons(formatType);
          }
        }
      }
    }
  }

  /**
   * This must be called before any event or getFormatType, because both read mRadioButtons.
   */
  public void setRadioBottons(JRadioButton [] theRadioButtons) {
    mRadioButtons = theRadioButtons; 
  }

  public void valueChanged(ListSelectionEvent e) {
    int serverVers = 0;
    //  format type is enabled only for server version numbers greater than 1
    LVVersion serverVersion = mMonitorableFileHandler.getLogDepot().getServerVersion();
    if (serverVersion != null) {
      serverVers = serverVersion.getVersionNum();
    }
    if (serverVers > 1) {
      JList list = (JList) (e.getSource());
      String currentFileName = (String) list.getSelectedValue();
      // A local variable, so list selection leaves mCurrentFile unchanged.
      File currentFile = null;
      if (currentFileName != null) {
        currentFile = new File(currentFileName);
      }
      if (currentFile != null) {

        // ask the file handler for the format of the selected file
        String formatType = mMonitorableFileHandler.getFormatterType (currentFile.getAbsolutePath());
        if (formatType != null) {          //update radiobuttons
          updateRadiobuttons(formatType);
        }

      }
    }
  }

  /**
   * A match selects its button, disables all buttons and returns. Each non-matching button first
   * re-selects the trace format button and enables all, so with no match the trace format ends up
   * selected and every button enabled.
   */
  private void updateRadiobuttons(String formatType) {
    
    //disable/enable according to format
    for (int i = 0; i < mRadioButtons.length; i++) {
      if (mRadioButtons[i].getText().equals(
              formatType)) {
        mRadioButtons[i].setSelected(true);
        // format is known: do not allow changing it here
        for (int j = 0; j < mRadioButtons.length; j++) {
          mRadioButtons[j].setEnabled(false);
        }
        return;
      } else {
        // select trace format button and enable all buttons
        for (int j = 0; j < mRadioButtons.length; j++) {
          if (mRadioButtons[j].getText().equals(
                  FormatterType.TRACEFORMAT.toString())) {
            mRadioButtons[j].setSelected(true);
          }
          mRadioButtons[j].setEnabled(true);
        }

      }
    }
  }
  /**Returns the format of the configured log file. */
  public String getFormatType(String theSelectedFileName) {
    // If the handler's format has no radio button, null included, the trace format is returned
    // instead.
    String formatType = mMonitorableFileHandler.getFormatterType (theSelectedFileName);
    
    //return the format only if a radio button exists for it
    for (int i = 0; i < mRadioButtons.length; i++) {
      if (mRadioButtons[i].getText().equals(
          formatType )) {
        return formatType ;
      }
    }
    
    return FormatterType.TRACEFORMAT.toString();

  }

}
