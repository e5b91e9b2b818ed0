package com.ixnolor.bam.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tells the log windows that the column settings have changed; the event's source is the
 * settings (log type -> column ID -> ColumnSettings).
 */
public class ColumnManager {

	private static final ColumnManager INSTANCE = new ColumnManager();

	private final List mListeners = new ArrayList();

	public static ColumnManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addChangeListener(ChangeListener aListener) {
		mListeners.add(aListener);
	}

	public synchronized void removeChangeListener(ChangeListener aListener) {
		mListeners.remove(aListener);
	}

	public void fireColumnChanged(Map someSettings) {
		Object[] listeners;
		synchronized (this) {
			listeners = mListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++) {
			((ChangeListener) listeners[i]).stateChanged(new ChangeEvent(someSettings));
		}
	}
}
