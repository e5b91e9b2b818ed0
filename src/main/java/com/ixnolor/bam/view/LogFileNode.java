package com.ixnolor.bam.view;

import com.ixnolor.bam.application.LogDescriptor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A log of the overview. Its state tells whether it is open in a log window, empty when it was
 * listed (its descriptor is then fetched again before it opens), or without a file.
 */
public class LogFileNode extends DefaultMutableTreeNode {

	public static final int CLOSED = 0;
	public static final int EMPTY = 1;
	public static final int OPENED = 2;
	public static final int FILELESS = 3;

	private final LogDescriptor mLogDescriptor;
	private final EventListenerList mListeners = new EventListenerList();
	private int mState;

	public LogFileNode(LogDescriptor aLogDescriptor) {
		mLogDescriptor = aLogDescriptor;
		Object length = aLogDescriptor.getAttribute("Length");
		long size = length instanceof Long ? ((Long) length).longValue() : 0;
		mState = size < 0 ? FILELESS : size == 0 ? EMPTY : CLOSED;
	}

	public LogDescriptor getLogDescriptor() {
		return mLogDescriptor;
	}

	/** The ID of the reader of the log. */
	public String getLogType() {
		return (String) mLogDescriptor.getAttribute("LogType");
	}

	public int getState() {
		return mState;
	}

	public void setState(int aState) {
		mState = aState;
		Object[] listeners = mListeners.getListenerList();
		for (int i = listeners.length - 1; i > 0; i -= 2) {
			((ChangeListener) listeners[i]).stateChanged(new ChangeEvent(this));
		}
	}

	public void addStateChangeListener(ChangeListener aListener) {
		mListeners.add(ChangeListener.class, aListener);
	}

	public boolean equals(Object anObject) {
		return anObject instanceof LogFileNode && mLogDescriptor.equals(((LogFileNode) anObject).mLogDescriptor);
	}

	public int hashCode() {
		return mLogDescriptor.hashCode();
	}

	public String toString() {
		return String.valueOf(mLogDescriptor.getAttribute("LogName"));
	}
}
