/*
 * The content of one log window: a toolbar of four paging buttons above the ContentPane's records,
 * with a status line below. A button click sets the status to "Reading..." and asks the content's
 * LogBufferModel for a page; the model's change event then calls updateState, which sets the
 * buttons and status from the model. Row selection changes are reported to the application as a
 * focus change.
 */
package com.ixnolor.bam.view;

import com.ixnolor.bam.application.logbuffer.LogBufferModel;
import com.ixnolor.bam.view.buffertable.ContentPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A log window's content: the records of its logs and the buttons that page through them.
 */
public class LogTablePane extends JPanel {

	private final ContentPane mContent;
	private final JLabel mStatus = new JLabel(" ");
	private final JButton mOldest = new JButton("|< Oldest");
	private final JButton mPrevious = new JButton("< Previous");
	private final JButton mNext = new JButton("Next >");
	private final JButton mLatest = new JButton("Latest >|");

	public LogTablePane(final ILogViewerApplication anApplication, ContentPane aContent) {
		super(new BorderLayout());
		mContent = aContent;
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JButton[] buttons = { mOldest, mPrevious, mNext, mLatest };
		// The buttons and directions pair by position, so reordering one array without the other
		// would page in the wrong direction.
		final int[] directions = { LogBufferModel.OLDEST, LogBufferModel.PREVIOUS, LogBufferModel.NEXT, LogBufferModel.LATEST };
		for (int i = 0; i < buttons.length; i++) {
			final int direction = directions[i];
			buttons[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					page(direction);
				}
			});
			toolBar.add(buttons[i]);
		}
		add(toolBar, BorderLayout.NORTH);
		add(aContent, BorderLayout.CENTER);
		add(mStatus, BorderLayout.SOUTH);
		aContent.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				anApplication.focusedTableChanged();
			}
		});
		// listenToModel can be called again later, and each call adds a listener to whatever model
		// the content returns at that moment.
		listenToModel();
	}

	/** Follows the pages of the content's current model. */
	public void listenToModel() {
		mContent.getLogBufferModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateState();
			}
		});
	}

	public ContentPane getContent() {
		return mContent;
	}

	public void page(int aDirection) {
		// The status reads "Reading..." until the model fires its change and updateState replaces
		// it.
		mStatus.setText("Reading...");
		mContent.getLogBufferModel().requestPage(aDirection);
	}

	private void updateState() {
		LogBufferModel model = mContent.getLogBufferModel();
		// Oldest and Latest are always enabled; Previous is disabled at the oldest end and Next at
		// the latest end.
		mOldest.setEnabled(true);
		mLatest.setEnabled(true);
		mPrevious.setEnabled(!model.isOldest());
		mNext.setEnabled(!model.isLatest());
		Throwable error = model.getError();
		// For example, a page of 50 records at the latest end gives "50 records, latest reached";
		// an error overrides the count.
		mStatus.setText(error != null ? "Error: " + error.getMessage()
				: model.getPage().size() + " records" + (model.isOldest() ? ", oldest reached" : "")
						+ (model.isLatest() ? ", latest reached" : ""));
	}
}
