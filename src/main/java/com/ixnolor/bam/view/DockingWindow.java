/*
 * The frame of one log window in the main window's tabs: a header with the title and a Close
 * button above the LogTablePane. Close calls the application's doCloseLogWindow with this pane and
 * this frame, and the title label also supplies getTitle, from which the main window builds tab
 * texts.
 */
package com.ixnolor.bam.view;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The frame of a log window in the client's window: its title, and a button that closes it.
 */
public class DockingWindow extends JPanel {

	private final LogTablePane mLogTablePane;
	private final JLabel mTitle;

	public DockingWindow(final ILogViewerApplication anApplication, String aTitle, LogTablePane aLogTablePane) {
		super(new BorderLayout());
		mLogTablePane = aLogTablePane;
		JPanel header = new JPanel(new BorderLayout());
		mTitle = new JLabel(aTitle);
		header.add(mTitle, BorderLayout.CENTER);
		JButton close = new JButton("Close");
		// The frame passes itself so the application can remove exactly this tab after closing the
		// pane's content.
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				anApplication.doCloseLogWindow(mLogTablePane, DockingWindow.this);
			}
		});
		header.add(close, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		add(aLogTablePane, BorderLayout.CENTER);
	}

	public LogTablePane getLogTablePane() {
		return mLogTablePane;
	}

	public String getTitle() {
		return mTitle.getText();
	}
}
