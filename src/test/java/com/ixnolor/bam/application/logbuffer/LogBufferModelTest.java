/*
 * Tests LogBufferModel paging over Local Logs read from trace files. It writes 250 lines in
 * alternation to two files and configures both as ASCII logs. It then pages through one file alone
 * and through both merged, forward, backward and to either end. Every page's texts and end flags
 * are checked. Last, it checks that a model's own browsing thread, idle after delivering a
 * requested page, ends when the model is closed.
 */
package com.ixnolor.bam.application.logbuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixnolor.bam.application.logdepot.LogDepotFactory;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.util.BAMConfigurationHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pages of Local Logs in both directions, turning around, across the record buffers' fetches.
 */
class LogBufferModelTest {

	/**
	 * WALK and PAGES run in step: request i is WALK[i] and must show page PAGES[i]. OLDEST gives
	 * 0, NEXT 1, PREVIOUS 0, four NEXTs reach 4, and no NEXT is made on the last page except after
	 * LATEST and a PREVIOUS.
	 */
	private static final int[] WALK = { LogBufferModel.OLDEST, LogBufferModel.NEXT, LogBufferModel.PREVIOUS,
			LogBufferModel.NEXT, LogBufferModel.NEXT, LogBufferModel.NEXT, LogBufferModel.NEXT, LogBufferModel.PREVIOUS,
			LogBufferModel.PREVIOUS, LogBufferModel.PREVIOUS, LogBufferModel.NEXT, LogBufferModel.NEXT,
			LogBufferModel.NEXT, LogBufferModel.LATEST, LogBufferModel.PREVIOUS, LogBufferModel.NEXT };
	/** The page each step of the walk shows, of five. */
	private static final int[] PAGES = { 0, 1, 0, 1, 2, 3, 4, 3, 2, 1, 2, 3, 4, 4, 3, 4 };

	@TempDir
	Path folder;

	@Test
	void turnsToTheAdjacentPageOfOneLogAndOfTwoMerged() throws Exception {
		StringBuilder even = new StringBuilder();
		StringBuilder odd = new StringBuilder();
		List texts = new ArrayList();
		// Line i has the time 10:00 plus i minutes, so i = 61 is 11:01, and the text r061. Even
		// lines go to a.trc and odd lines to b.trc, so the merged time order is the order of i.
		for (int i = 0; i < 250; i++) {
			texts.add(String.format("r%03d", i));
			(i % 2 == 0 ? even : odd).append(String.format("2026-12-17 %02d:%02d:00.000 INFO [main] app {%d}: r%03d\n",
					10 + i / 60, i % 60, i, i));
		}
		Path a = Files.writeString(folder.resolve("a.trc"), even.toString());
		Path b = Files.writeString(folder.resolve("b.trc"), odd.toString());
		System.setProperty("cfg.path", folder.toString());
		Properties client = new Properties();
		client.setProperty("Logviewer_sapjlog.handler.1", "com.ixnolor.bam.jmxadapter.sapjlog.ASCIILogHandler");
		// Both files are listed, joined by the platform's path separator.
		client.setProperty("Logviewer_ASCIILogs", a + File.pathSeparator + b);
		// Built only for its effect; the depot read next lists the logs this configuration names.
		new BAMConfigurationHandler(client);
		List logs = LogDepotFactory.getIntegratedLogDepot().getLogDescriptors();

		List onlyA = new ArrayList();
		for (int i = 0; i < texts.size(); i += 2) {
			onlyA.add(texts.get(i));
		}
		// The depot's order is not relied on; the log whose descriptor text names a.trc is picked.
		List one = logs.get(0).toString().contains("a.trc") ? logs.subList(0, 1) : logs.subList(1, 2);
		// One log holds 125 texts and gets pages of 25; both merged hold 250 and get pages of 50.
		browse(one, onlyA);
		browse(logs, texts);

		// the browsing thread of a model, waiting for its next page, ends when the model is closed
		LogBufferModel paged = new LogBufferModel(one, null, LogBufferModel.Orientation.OLDEST_TO_LATEST);
		paged.requestPage(LogBufferModel.OLDEST);
		Thread browsing = null;
		// The browsing thread is found by its name among all live threads; if several match, the
		// last one seen is kept.
		for (Iterator itr = Thread.getAllStackTraces().keySet().iterator(); itr.hasNext();) {
			Thread thread = (Thread) itr.next();
			if (thread.getName().equals("LogBufferModel")) {
				browsing = thread;
			}
		}
		// Waits at most 100 × 50 ms = 5 s for the first page to arrive and the thread to be
		// waiting.
		for (int tries = 0; tries < 100 && (paged.getPage().isEmpty() || browsing.getState() != Thread.State.WAITING); tries++) {
			Thread.sleep(50);
		}
		paged.close();
		// The join is limited to 5 s, so a thread that does not end fails the test instead of
		// hanging it.
		browsing.join(5000);
		assertFalse(browsing.isAlive());
	}

	private static void browse(List someLogs, List allTexts) throws Exception {
		// Both totals divide by five, so five full pages cover every text.
		int pageSize = allTexts.size() / 5;
		LogBufferModel model = new LogBufferModel(someLogs, null, LogBufferModel.Orientation.OLDEST_TO_LATEST);
		for (int i = 0; i < WALK.length; i++) {
			model.read(WALK[i], pageSize);
			List shown = new ArrayList();
			for (int r = 0; r < model.getPage().size(); r++) {
				shown.add(((LogRecord) model.getPage().get(r)).getMonitoredDataByKey("text").getValue());
			}
			String step = "step " + i + " of " + someLogs.size() + " log(s)";
			assertEquals(allTexts.subList(PAGES[i] * pageSize, (PAGES[i] + 1) * pageSize), shown, step);
			// isOldest holds only on page 0 and isLatest only on page 4.
			assertEquals(PAGES[i] == 0, model.isOldest(), step);
			assertEquals(PAGES[i] == 4, model.isLatest(), step);
		}
		model.close();
	}
}
