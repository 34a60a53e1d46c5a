package com.fenvatra.mimimanga.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;

import server.StubServer;

/**
 * Base for tests that run the app against the server stand-in (stubs/server): it is started once
 * per JVM and the app's HTTP goes to it through http.proxyHost/http.proxyPort (set by start()).
 */
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Runs the step with the app's HTTP pointed at a closed local port (a network failure), then points
	 * it back at the stand-in: the step waits for what the failure shows before it returns.
	 */
	public static void offline(Runnable step) throws Exception {
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			StubServer.start();
		}
	}

	/** Idles the main looper until the condition holds (background threads are real); fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("waitFor: condition still false after 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
