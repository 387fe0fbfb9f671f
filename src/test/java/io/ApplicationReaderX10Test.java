/*
 * Checks the X10 application reader in two ways. The first case reads a KPN input file and checks
 * its vertex count. It also checks that a channel becomes a communication between its writing and
 * reading actors, and that an actor attribute carries over. The second case writes a minimal file
 * whose channel names an undeclared actor and expects an IllegalArgumentException with a fixed
 * message.
 */
package io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Communication;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationReaderX10Test {

	/**
	 * Gives each test a fresh folder that JUnit deletes afterwards, so the written XML file leaves
	 * nothing behind.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsActorsAndChannels() {
		Application<Task, Dependency> application = new ApplicationReaderX10("inputFiles/x10-application.xml").readApplication();
		// Channels count as vertices alongside the actors, as the samples vertex below shows.
		assertEquals(5, application.getVertexCount());
		Task samples = application.getVertex("samples");
		assertTrue(samples instanceof Communication);
		// Only the first predecessor and successor are checked, which are the channel's writer and
		// reader.
		assertEquals("producer", application.getPredecessors(samples).iterator().next().getId());
		assertEquals("filter", application.getSuccessors(samples).iterator().next().getId());
		// The value is compared with a String, so the reader stores the attribute text and not a
		// parsed number.
		assertEquals("0.0125", application.getVertex("consumer").getAttribute("PERIOD"));
	}

	@Test
	public void channelToUnknownActorIsRejected() throws Exception {
		File file = folder.newFile("kpn.xml");
		// Actor b is declared nowhere, so the port b::in refers to an unknown actor.
		Files.writeString(file.toPath(), "<kpn><actor name=\"a\"/><x10channel name=\"c\"><port name=\"a::out\"/>"
				+ "<port name=\"b::in\"/></x10channel></kpn>");
		try {
			new ApplicationReaderX10(file.getPath()).readApplication();
			// Reached only if the reader accepts the file; the handler below catches only
			// IllegalArgumentException, so this AssertionError fails the test.
			throw new AssertionError("no error");
		} catch (IllegalArgumentException e) {
			assertEquals("Unknown actor specified as port", e.getMessage());
		}
	}
}
