/*
 * Gives the tests one HTTP back end. start launches it as a child Java process and blocks until it
 * reports ready. reset restores its seed data before each test. get returns a script's reply body
 * as UTF-8 text, so tests can check what the app left there.
 */
package de.midevo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The portal stand-in (stubs/portal/PortalStub.java) as the tests reach it: started once per test
 * JVM as its own process, waited for until its ports answer, and seeded anew for each test.
 */
final class Portal {

	private Portal() {
	}

	/**
	 * Runs the back end with this JVM's java binary, passing the portal.source and portal.keystore
	 * system properties plus a fixed argument. Output is merged with errors and read line by line
	 * until the ready line appears. If the output ends first, everything printed so far goes into
	 * the exception.
	 */
	static synchronized void start() throws IOException, InterruptedException {
		// a system property, as Robolectric loads this class once per sandbox
		if (System.getProperty("portal.started") != null) {
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		Process process = new ProcessBuilder(java, System.getProperty("portal.source"),
				System.getProperty("portal.keystore"), "midevo").redirectErrorStream(true).start();
		// The shutdown hook kills the child process when the test JVM exits, since nothing else
		// stops it.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuilder said = new StringBuilder();
		for (String line; (line = out.readLine()) != null;) {
			if (line.equals("PORTAL READY")) {
				System.setProperty("portal.started", "true");
				// After the ready line, the rest of the output is read and discarded on a daemon
				// thread. This keeps the child from blocking on a full pipe, and the thread never
				// holds the JVM open.
				Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
				drain.setDaemon(true);
				drain.start();
				return;
			}
			// Lines before the ready line are kept only for the failure message.
			said.append(line).append('\n');
		}
		throw new IllegalStateException("The portal stand-in did not start:\n" + said);
	}

	/** Starts the stand-in if need be and gives it its seed data again. */
	static void reset() throws IOException, InterruptedException {
		start();
		get("http://www.app-host.example/__reset");
	}

	/** What a portal script answers, to check what the app left at the portal. */
	static String get(String url) throws IOException {
		// For an error status of 400 or above, getInputStream throws an IOException, so a failing
		// script call fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
