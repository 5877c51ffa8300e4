package com.versentbooks.model;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BrunoServer;

// Starts the stand-in server for each test, with the account reader@example.com, password "secret".
@RunWith(RobolectricTestRunner.class)
public abstract class BrunoTest {

	protected BrunoServer server;
	protected BrunoServer.Account reader;

	@Before
	public void startServer() throws Exception {
		// Runs AsyncTask work on the calling thread, so idle() completes network calls.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 0 lets the system choose a free port, which port() then reads.
		server = new BrunoServer(0);
		reader = server.add("reader@example.com", "secret");
		// Clears the shared BrunoApi before it is pointed at this test's server.
		BrunoApi.instance = null;
		BrunoApi.getInstance().server = "http://localhost:" + server.port() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void login() throws Exception {
		BrunoApi.getInstance().login("reader@example.com", "secret");
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static Intent nextStarted() {
		// Removes the intent from Robolectric's queue and gives null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String nextStartedClass() {
		return nextStarted().getComponent().getClassName();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
