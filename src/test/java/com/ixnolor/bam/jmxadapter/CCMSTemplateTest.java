/*
 * Starts a standalone server with CCMS template generation on, waits for the index file and the
 * template it names, and checks their contents against the include and exclude settings.
 * Properties are installed through BAMConfigurationHandler and read back with
 * getLogviewerProperties. Because of this, each changed configuration must be installed again
 * before the next init. The files may appear after init returns, hence the polling loops.
 */
package com.ixnolor.bam.jmxadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.jmx.connector.StandaloneLVServer;
import com.ixnolor.bam.util.BAMConfigurationHandler;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A standalone server with CCMS template generation on writes the monitoring template of each log
 * it registers that the include/exclude rules accept.
 */
class CCMSTemplateTest {

	@TempDir
	Path folder;

	@Test
	void writesTemplatesOfTheRegisteredLogsTheRulesAccept() throws Exception {
		Path logs = Files.createDirectories(folder.resolve("logs"));
		// Two empty traces; the exclude value 'private' must keep private.trc out of the index.
		Files.writeString(logs.resolve("app.trc"), "");
		Files.writeString(logs.resolve("private.trc"), "");
		Properties server = new Properties();
		server.setProperty("Logviewer_sapjlog.handler.1", "com.ixnolor.bam.jmxadapter.sapjlog.ASCIILogHandler");
		server.setProperty("Logviewer_ASCIILogs", logs.toString());
		server.setProperty("Logviewer_CCMSTemplateGenerationDirectory", folder.toString());
		server.setProperty("Logviewer_CCMSTemplateGenerationFlag", "1");
		server.setProperty("Logviewer_CCMSDoNotGenerateTemplateForFilename", "private");
		// This pattern entry shows up in the template as PATTERN_0=ERROR followed by VALUE_0=1.
		server.setProperty("Logviewer_CCMSTemplatePattern_ASCIILog_ERROR", "1");
		new BAMConfigurationHandler(server);
		new StandaloneLVServer().init(BAMConfigurationHandler.getLogviewerProperties());

		// Polls up to 100 times at 50 ms, about 5 seconds, for the index under logmon.
		File index = folder.resolve("logmon").resolve("CCMSTemplate.index").toFile();
		for (int tries = 0; tries < 100 && !index.isFile(); tries++) {
			Thread.sleep(50);
		}
		Properties templates = new Properties();
		try (FileInputStream in = new FileInputStream(index)) {
			templates.load(in);
		}
		// The index maps each log path to its template file, so a single entry means only app.trc
		// was accepted.
		assertEquals(1, templates.size());
		File template = new File(templates.getProperty(logs.resolve("app.trc").toString()));
		// Waits until the template ends with a dot and a line separator, which the test takes as
		// fully written.
		for (int tries = 0; tries < 100 && !Files.readString(template.toPath()).endsWith("." + System.lineSeparator()); tries++) {
			Thread.sleep(50);
		}
		String text = Files.readString(template.toPath());
		assertTrue(text.startsWith("LOGFILE_TEMPLATE"), text);
		assertTrue(text.contains("FILENAME=app.trc"), text);
		assertTrue(text.contains("DIRECTORY=" + logs), text);
		assertTrue(text.contains("PATTERN_0=ERROR" + System.lineSeparator() + "VALUE_0=1"), text);
		assertFalse(templates.containsKey(logs.resolve("private.trc").toString()));

		// without the generation flag a server registers its logs and generates no template
		server.remove("Logviewer_CCMSTemplateGenerationFlag");
		// Reinstalling is needed because getLogviewerProperties returns the installed
		// configuration. Without the flag, both traces are still registered as LVLog MBeans.
		new BAMConfigurationHandler(server);
		StandaloneLVServer unflagged = new StandaloneLVServer();
		unflagged.init(BAMConfigurationHandler.getLogviewerProperties());
		assertEquals(2, unflagged.getMBeanServer().queryNames(new ObjectName("com.sap.default:j2eeType=LVLog,*"), null).size());
	}
}
