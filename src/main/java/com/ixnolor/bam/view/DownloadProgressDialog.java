package com.ixnolor.bam.view;

import com.ixnolor.bam.application.logbuffer.LogBufferModel;
import com.ixnolor.bam.application.logbuffer.SyncLogBufferModel;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.LogRecordDefinition;
import com.ixnolor.bam.logcontroller.MonitoredData;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.util.BAMAppException;
import com.ixnolor.bam.util.Tracer;
import com.ixnolor.bam.view.buffertable.SwingWorker;

import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *   Dialog used for downloading log file function.
 */

public class DownloadProgressDialog
    extends JDialog
    implements ActionListener {

  /** Tracer object used for logging error conditions */
  private static final Tracer LOG = new Tracer(DownloadProgressDialog.class);

  /** The FileWriter to write the file to file system. */
  protected FileWriter mFileWriter = null;

  /** Frame of parent object.  */
  private Frame mFrame;

  /** The file to save. */
  private File mFile;

  /** Label for showing status. */
  private JLabel mStatusLine = null;

  /** The List of Log Descriptors for downloading. */
  private List mLogDescriptors = null;

  /** Expression to be used for discriminating which log records to read from file(s). */
  private LogQueryExpression mLogQueryExpression = null;

  /** Number of records saved to download file. */
  private long mLogRecordsSaved = 0;

  /** Set by the Cancel button: the download ends without an error. */
  private volatile boolean mCancelled = false;

  /**
   *Constructor that creates a log download progress dialog here.
   * @param frame frame of parent dialog
   * @param logDescriptors List of Log Descriptors for downloading.
   * @param logQueryExpression Expression to be used for discriminating which log records to read from file(s)
   * @param downloadFile the file to save.
   */
  public DownloadProgressDialog(Frame frame, List logDescriptors, LogQueryExpression logQueryExpression, String downloadFile) throws BAMAppException, IOException {
    // The dialog is not modal, so the constructor returns right after starting the background
    // download and the caller is not blocked.
    super(frame, "Downloading file", false);

    this.setResizable(false);
    mFrame = frame;
    // The file is opened, and created or truncated, before the worker starts. If opening fails,
    // the IOException leaves the constructor and no download runs.
    mFileWriter = new FileWriter(downloadFile);
    mFile = new File(downloadFile);

    JPanel basePanel;
    JLabel lblMessage;
    JLabel lblImage;
    JButton btnCancel;

    basePanel = new JPanel();
    basePanel.setLayout(new GridBagLayout());

    lblMessage = new JLabel("Downloading file...", SwingConstants.CENTER);
    ViewUtil.makeComponent(basePanel, lblMessage, 0,0,1,1,0.0,0.0);
    lblImage =  new JLabel(ViewUtil.getIcon("/images/progress.gif"));
    ViewUtil.makeComponent(basePanel, lblImage, 0,1,1,1,0.0,0.0);

    mStatusLine = new JLabel(" 0 line read", SwingConstants.CENTER);
    ViewUtil.makeComponent(basePanel, mStatusLine, 0,2,1,1,0.0,0.0);

    btnCancel = new JButton("Cancel");
    btnCancel.addActionListener(this);
    btnCancel.setActionCommand("cancel");
    ViewUtil.makeComponent(basePanel, btnCancel, 0,3,1,1,0.0,0.0);

    this.getContentPane().add(basePanel);

    mLogDescriptors = logDescriptors;
    mLogQueryExpression = logQueryExpression;

    // construct() runs on the SwingWorker's background thread, so the download loop does not hold
    // up the event thread.
    SwingWorker worker = new SwingWorker() {
        public Object construct() {
          startDownload();
          return null;
        }
    };

    worker.start();
  }

 /**
  * Main routine for download of selected logs.
  */
  final void startDownload() {
    try {

      LogBufferModel lbm = new LogBufferModel(mLogDescriptors, mLogQueryExpression, LogBufferModel.Orientation.LATEST_TO_OLDEST);

      //////////////////////////////////////////////////
      // Use SyncLogBufferModel
      //////////////////////////////////////////////////
      SyncLogBufferModel syncLBM = new SyncLogBufferModel(lbm);
      // resetToTop gives the first index to read. The index moves forward only after a non-null
      // record, so a null record is asked for again at the same index until isEOL reports the end.
      int idx = syncLBM.resetToTop();

      LogRecord lr = null;

      // The header row is written before any record, so the file has column titles even when no
      // record matches the query.
      saveColumnTitleToFile(lbm.getLogRecordDefinition());

      while (! mCancelled && ! syncLBM.isEOL()) {
        lr = syncLBM.getRecordAt(idx);

        if (lr != null) {
          this.saveRecordToFile(lr);
          this.updateLogRecordsSaved();
          idx ++;
        }
      }

    }catch(BAMAppException e) {
      JOptionPane.showMessageDialog(mFrame, "Error while reading from log.  " + mFile.getAbsolutePath() + e);
      LOG.logException(e);
    }
    catch(IOException e) {
      // After Cancel the writer is closed, and a write that was under way fails: no error then.
      if (! mCancelled) {
        JOptionPane.showMessageDialog(mFrame, "IOException happened when try to close a file.  " + mFile.getAbsolutePath() + e);
        LOG.logException(e);
      }
    }
    finally {
      // This runs on success and after either error, so the writer is always closed and the dialog
      // disposed when the loop ends.
      this.finishUp();
    }
  }

  /**
   * Last execution in this dialog. Should make sure the file writer will be closed.
   */
  public void finishUp() {
    // The Cancel button also reaches here, so this can run twice. After Cancel the loop stops
    // before its next record.
    try {
      mFileWriter.close();
    }
    catch (IOException e) {
      LOG.logException(e);
    }
    finally {
      this.dispose();
    }
  }

  /** Increase records count and display it to viewer. */
  public void updateLogRecordsSaved() {
    // This is called only after a record was written, so the count covers written lines only.
    mLogRecordsSaved ++;
    mStatusLine.setText(mLogRecordsSaved + " logrecords saved.");
  }

  /** Listener for cancel button. */
  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("cancel")) {
      mCancelled = true;
      finishUp();
    }
  }

  /** save the column title to file. */
  private void saveColumnTitleToFile(LogRecordDefinition logRecordDefinition) throws IOException
  {
    Collection mddms = logRecordDefinition.getMonitoredDataDefinitions();
    String s = "";
    if (mddms.size() > 0)
     {
      Iterator itr = mddms.iterator();
      while( itr.hasNext()) {
        // Each name is quoted and followed by a comma, including the last one. For names A and B
        // the row is "A","B", and then a newline. An empty definition writes only a newline.
        s = s + "\"" + (( MonitoredDataDefinition )itr.next()).getDisplayName() + "\"" + ",";
      }
    }
    s = s + "\n";
    mFileWriter.write ( s );
     // The file is flushed after each line, so rows written so far stay in the file even if the
     // download is cancelled.
     mFileWriter.flush();
  }

  /** Save the record value to file. */
  private void saveRecordToFile(LogRecord logrecord) throws IOException {
    List list = logrecord.getMonitoredData();
    String s ="";

    for (int i = 0; i < list.size(); i ++ ){
      MonitoredData md = (MonitoredData)list.get(i);
      // A null value becomes a single space. Double quotes inside a value become single quotes so
      // they cannot end the quoted field early. For example, say "hi" is written as "say 'hi'".
      if(md.getValue() != null)
        s = s + "\"" + md.getValue().toString().replace('"','\'')+ "\"" + ",";
      else s = s + " " + ",";
    }

    s = s + "\n";
    mFileWriter.write(s);
    mFileWriter.flush();

  }
}
