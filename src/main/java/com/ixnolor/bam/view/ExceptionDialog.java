package com.ixnolor.bam.view;

import com.ixnolor.bam.util.Loggable;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *    Show an Exception. Message dialog with a details button that reveals a scroll pane.
 */
public class ExceptionDialog
    extends JDialog
        implements ActionListener {

  /** Scroll pane for exception text.  */
  private static JScrollPane mScrollPane;

  /** Text that can contain exception information.  */
  private static JTextArea mText;

  /** Singleton instance. */
  private static ExceptionDialog INSTANCE;

  /** OptionPane used by this Dialog.  */
  private static JOptionPane mOptionPane;

  /** Constructor. */
  public ExceptionDialog() {
    // One instance is shared through static fields. Every show method resets the title, the
    // message, the detail text and the hidden details pane before showing it.
    setTitle("Exception");
    // The dialog is modal, so show() blocks the caller until Ok hides it.
    setModal(true);

    // Look and feel is registered with the standalone handler or with the engine's handler,
    // depending on how the application runs.
    if (AbstractLogViewerAppplication.isStandalone()) {
      LookAndFeelHandler.add(this);
    }
    else {
      com.sap.engine.gui.LookAndFeelHandler.add(this);
    }

    JPanel basePanel;
    basePanel = new JPanel();
    basePanel.setLayout(new GridBagLayout());

    JButton btnOk;
    JButton btnDetail;
    Object[] rgButTexts = new Object[2];

    btnOk     = new JButton("Ok");
    btnOk.addActionListener(this);
    btnOk.setActionCommand("ok");

    btnDetail = new JButton("Details-->");
    btnDetail.addActionListener(this);
    btnDetail.setActionCommand("detail");

    rgButTexts[0]=btnOk;
    rgButTexts[1]=btnDetail;

    // The two buttons are passed as options, so they replace the option pane's own buttons.
    // Closing is done by this class's actionPerformed.
    mOptionPane = new JOptionPane("Error message here", JOptionPane.ERROR_MESSAGE, 0, null, rgButTexts);
    ViewUtil.makeComponent(basePanel, mOptionPane, 0,0,1,1,0.0,0.0);

    mText = new JTextArea();
    mScrollPane = new JScrollPane(mText);
    // Details start hidden. Showing them and calling pack() grows the dialog to take in the scroll
    // pane.
    mScrollPane.setVisible(false);
    mScrollPane.setPreferredSize(new Dimension(100, 200));
    ViewUtil.makeComponent(basePanel, mScrollPane, 0,1,1,1,1.0,1.0);

    getContentPane().add(basePanel);

    // Each time the dialog is shown, adjustSize keeps it from becoming smaller than its preferred
    // size.
    addComponentListener(new ComponentListener() {
      /** Invoked when the component's size is changed. */
      public void componentResized(ComponentEvent e) {
      }

      /** Invoked when the component's position changes. */
      public void componentMoved(ComponentEvent e) {
      }

      /** Invoked when the component has been made visible. */
      public void componentShown(ComponentEvent e) {
        adjustSize();
      }

      /** Invoked when the component has been made invisible. */
      public void componentHidden(ComponentEvent e) {
      }
    });
  }

  /** Adjust size if needed.  */
  final void adjustSize() {
    // Do not let the dialog be smaller than the preferred size.
    Dimension currentSize = getSize();
    // Each side takes the larger of the current and preferred size. For example, current 300x150
    // with preferred 250x200 gives 300x200.
    Dimension preferredSize = getPreferredSize();

    // in case width of text messagedialog is longer then prefered width:
    int width = (currentSize.width > preferredSize.width) ? currentSize.width : preferredSize.width;
    // in case hight of text messagedialog is longer then prefered hight:
    int height = (currentSize.height > preferredSize.height) ? currentSize.height : preferredSize.height;

    setSize(width, height);
  }

  /** Button listener to detail and ok. */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("detail")) {
      mScrollPane.setVisible(true);
      // pack() is needed after the pane becomes visible, or the dialog keeps its old size and the
      // details do not fit.
      pack();
    }

    if (e.getActionCommand().equals("ok")) {
      setVisible(false);
    }
  }

  /** Get Orginal Exception: follows wrapped causes down to the innermost one.*/
  public static Throwable getOriginalException(Throwable e) {
    // A null throwable gives null back.
    if (e == null) {
      return null;
    }

    Class        clazz;
    Method        method;
    clazz = e.getClass();

    // Try getCause first.
    try {
      // Reflection lets this work for any Throwable type that has getCause or getTargetException.
      // Any failure, such as a missing method or an exception from invoke, is ignored and the next
      // lookup is tried.
      method = clazz.getMethod("getCause", null);
      Throwable next = (Throwable)method.invoke(e, null);

      if (next != null) {
        return getOriginalException(next);
      }
    }
    catch (Exception ex) {
    }

    // Fall back to getTargetException.
    try {
      // getTargetException is used only when getCause is missing, fails or returns null.
      method = clazz.getMethod("getTargetException", null);
      Throwable next = (Throwable)method.invoke(e, null);

      if (next != null) {
        return getOriginalException(next);
      }
    }
    catch (Exception ex) {
    }

    // With no further cause found, this throwable is the innermost one.
    return e;
  }

  /** Show Error Message with Frame and Throwable. */
  public static void showErrorMessage(Frame frame, Throwable throwable) {
    // The dialog is created on first use and then reused by every show method.
    if (INSTANCE == null) {
      INSTANCE = new ExceptionDialog();
    }
    INSTANCE.setTitle("Exception");

    if (throwable == null) {
      mOptionPane.setMessage("Error");
    } else {
      // The message shows the innermost exception, while the detail text shows the stack trace of
      // the throwable that was passed in.
      mOptionPane.setMessage(getOriginalException(throwable));
    }

    mOptionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
    mText.setText(Loggable.getStackTrace(throwable));
    mText.setCaretPosition(0);
    // Details are collapsed again on every call, even if the last call left them open.
    mScrollPane.setVisible(false);
    INSTANCE.pack();
    INSTANCE.setLocationRelativeTo(frame);
    INSTANCE.show();

  }

  /** Show Error Message with Frame,Throwable and Message. */
  public static void showErrorMessage(Frame frame, Throwable throwable, String string) {

    if (INSTANCE == null) {
      INSTANCE = new ExceptionDialog();
    }
    INSTANCE.setTitle("Exception");

    if (string != null) {
      mOptionPane.setMessage(string);
    } else {
      mOptionPane.setMessage("Error");
    }

    mOptionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
    mText.setText(Loggable.getStackTrace(throwable));
    // set caret at top
    mText.setCaretPosition(0);
    mScrollPane.setVisible(false);

    INSTANCE.pack();
    INSTANCE.setLocationRelativeTo(frame);
    INSTANCE.show();
  }

  /** Show message Message with detailText. */
  public static void showMessage(Frame frame,
                                 String detailText,
                                 String generalText,
                                 String title) {

    if (INSTANCE == null) {
      INSTANCE = new ExceptionDialog();
    }

    // set the title here
    INSTANCE.setTitle(title);
    mOptionPane.setMessage(generalText);
    mOptionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
    mText.setText(detailText);
    // set caret at top
    mText.setCaretPosition(0);
    mScrollPane.setVisible(false);

    INSTANCE.pack();
    INSTANCE.setLocationRelativeTo(frame);
    INSTANCE.show();
  }
  
  /** Only show the information but not using the word ERROR. */ 
  public static void showInfoMessage(Frame frame, Throwable throwable) {
    if (INSTANCE == null) {
      INSTANCE = new ExceptionDialog();
    }
    INSTANCE.setTitle("Exception");

    if (throwable == null) {
      mOptionPane.setMessage("Information");
    } else {
      mOptionPane.setMessage(getOriginalException(throwable));
    }

    mOptionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
    mText.setText(Loggable.getStackTrace(throwable));
    mText.setCaretPosition(0);
    mScrollPane.setVisible(false);
    INSTANCE.pack();
    INSTANCE.setLocationRelativeTo(frame);
    INSTANCE.show();
  }
}
