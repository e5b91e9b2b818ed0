/*
 * Tests BAMConfiguration's storing of HostDescriptor entries in an XML file under a temporary
 * folder. One test saves two entries, reloads and checks every field, then deletes by application
 * name. One reads an older file that lacks most values and checks the defaults. One checks the
 * errors raised for an unparsable file and for a port that is not a number.
 */
package com.ixnolor.bam.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.jmx.connector.ConnectionProtocol;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.util.BAMRuntimeException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BAMConfigurationTest {

	@TempDir
	Path folder;

	@Test
	void addSaveLoadAndDeleteByName() {
		String file = folder.resolve("BAMConfiguration.xml").toString();
		BAMConfiguration configuration = new BAMConfiguration(file);
		assertTrue(configuration.getHostDescriptors().isEmpty());
		configuration.addHostDescriptor(new HostDescriptor("host1", "50004", ConnectionProtocol.P4,
				true, "/H/router/S/3299", "admin", "secret", "Production"));
		configuration.addHostDescriptor(new HostDescriptor("localhost", "1099", ConnectionProtocol.JRMP,
				false, null, null, null, "Test"));
		// A fresh BAMConfiguration is built on the same path next, so the values checked must come
		// from the saved file rather than from memory.
		configuration.saveConfiguration(null);

		configuration = new BAMConfiguration(file);
		List hosts = configuration.getHostDescriptors();
		assertEquals(2, hosts.size());
		// The reloaded entries keep the order in which they were added.
		HostDescriptor production = (HostDescriptor) hosts.get(0);
		assertEquals("Production", production.getApplicationName());
		// The connection URL is host and port joined by a colon.
		assertEquals("host1:50004", production.getConnectionURL());
		assertEquals(ConnectionProtocol.P4, production.getProtocol());
		assertTrue(production.getConnect());
		assertEquals("/H/router/S/3299", production.getRouterString());
		assertEquals("admin", production.getUser());
		// The password given when adding comes back null after a reload, so it does not survive
		// save and load.
		assertNull(production.getPassword());
		HostDescriptor test = (HostDescriptor) hosts.get(1);
		assertEquals(ConnectionProtocol.JRMP, test.getProtocol());
		assertEquals(false, test.getConnect());
		assertNull(test.getRouterString());
		assertNull(test.getUser());

		// The descriptor passed differs from the stored one in host, port, protocol and router;
		// only the application name matches, and that alone removes the Production entry.
		configuration.deleteHostDescriptor(new HostDescriptor("other", "1", ConnectionProtocol.JRMP,
				true, null, null, null, "Production"));
		configuration.saveConfiguration(null);
		hosts = new BAMConfiguration(file).getHostDescriptors();
		assertEquals(1, hosts.size());
		assertEquals("Test", ((HostDescriptor) hosts.get(0)).getApplicationName());
	}

	@Test
	void missingValuesGetDefaults() throws Exception {
		File file = folder.resolve("old.xml").toFile();
		// The file gives only a server name; port, protocol and connect flag are missing.
		Files.writeString(file.toPath(), "<Applications><Application Name=\"Old\">"
				+ "<ServerName>nohost</ServerName></Application></Applications>");
		HostDescriptor host = (HostDescriptor) new BAMConfiguration(file.getPath()).getHostDescriptors().get(0);
		// The missing values come back as localhost:1099, JRMP and connect true.
		assertEquals("localhost:1099", host.getConnectionURL());
		assertEquals(ConnectionProtocol.JRMP, host.getProtocol());
		assertTrue(host.getConnect());
	}

	@Test
	void unreadableFileAndBadPortAreReported() throws Exception {
		File file = folder.resolve("broken.xml").toFile();
		// An unclosed root element leaves the file unparsable, and the constructor reports it with
		// a message that begins with the file's path.
		Files.writeString(file.toPath(), "<Applications>");
		BAMRuntimeException broken = assertThrows(BAMRuntimeException.class,
				() -> new BAMConfiguration(file.getPath()));
		assertTrue(broken.getMessage().startsWith("Error while reading or writing the server configuration "
				+ file.getPath()), broken.getMessage());

		BAMRuntimeException badPort = assertThrows(BAMRuntimeException.class,
				() -> new HostDescriptor("host1", "port", ConnectionProtocol.JRMP, true, null, null, null, "Prod"));
		assertEquals("The port number of the server Prod is not a number.", badPort.getMessage());
	}
}
