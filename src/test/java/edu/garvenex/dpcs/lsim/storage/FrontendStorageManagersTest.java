package edu.garvenex.dpcs.lsim.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lsim.frontend.Frontend;
import lsim.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class FrontendStorageManagersTest {
	private HttpServer server;
	/**
	 * Keyed by the path below the experiments prefix, so a later post to the same path replaces
	 * the earlier one. It is concurrent because the server's thread writes to it while the test
	 * thread reads it.
	 */
	private final Map<String, Map<String, String>> posts = new ConcurrentHashMap<>();

	@Before
	public void startFrontend() throws Exception {
		server = Frontend.start(0, (path, fields) -> posts.put(path.replace("/lsim-frontend/experiments", ""), fields));
		writeEraseIt("frontend_id=alice\n");
	}

	private void writeEraseIt(String moreProperties) throws Exception {
		// Port 0 lets the server pick a free port, which is read back here so the URL matches it.
		Files.writeString(new File("eraseIt.xml").toPath(), "<experiment><evaluatorProperties>\nfrontend_url=http://127.0.0.1:"
				+ server.getAddress().getPort() + "/lsim-frontend/experiments\n" + moreProperties + "</evaluatorProperties></experiment>");
	}

	@After
	public void stopFrontend() {
		server.stop(0);
		new File("eraseIt.xml").delete();
	}

	@Test
	public void frontendPostsResultAndDatedSummary() {
		StorageManager storageManager = new StorageManagerFrontend();
		storageManager.sendResult("[exp1] run 2", "summary", "the result");

		assertEquals(Map.of("id", "alice", "experimentId", "[exp1] run 2", "result", "the result"), posts.get("/result"));
		assertEquals("alice", posts.get("/historicalResult").get("id"));
		String historical = posts.get("/historicalResult").get("result");
		// For the id "[exp1] run 2", only the bracketed prefix is expected, then a tab, a
		// yyyy/MM/dd HH:mm:ss timestamp, a tab and the summary.
		assertTrue(historical, historical.matches("\\[exp1\\]\t\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\tsummary"));
		assertEquals(2, posts.size());
	}

	@Test
	public void frontendSDSplitsResultAtDoubleColon() {
		StorageManager storageManager = new StorageManagerFrontendSD();
		storageManager.sendResult("exp2", "summary", "a::b");

		assertEquals(Map.of("user", "alice", "experimentId", "exp2", "result", "a::b"), posts.get("/result"));
		// "a::b" is split at the double colon: "a" goes to historicalResult, "b" goes to
		// executionResult, and /result keeps the whole text.
		assertEquals(Map.of("user", "alice", "result", "a"), posts.get("/historicalResult"));
		assertEquals(Map.of("user", "alice", "experimentId", "exp2", "result", "b"), posts.get("/executionResult"));
	}

	@Test
	public void frontendSDWithoutDoubleColonPostsResultOnly() {
		new StorageManagerFrontendSD().sendResult("exp3", "summary", "plain");

		assertEquals(Map.of("user", "alice", "experimentId", "exp3", "result", "plain"), posts.get("/result"));
		assertEquals(1, posts.size());
	}

	@Test
	public void missingFrontendIdPostsDefaultUser() throws Exception {
		writeEraseIt("");
		new StorageManagerFrontend().sendResult("[exp4] run", "summary", "r");
		assertEquals("default", posts.get("/result").get("id"));

		// This replaces the /result entry from the first call, which is why the checked key
		// changes from id to user.
		new StorageManagerFrontendSD().sendResult("exp4", "summary", "r");
		assertEquals("default", posts.get("/result").get("user"));
	}
}
