/*
 * Installs a default uncaught-exception handler before the SDK starts, then crashes a fresh
 * thread. It checks that the SDK reports the crash to the service and afterwards passes the same
 * throwable on, once, to that earlier handler.
 */
package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alremex.appgarden.stubs.WebServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

	@Test
	public void uncaughtExceptionIsSentBeforeThePreviousHandlerRuns() throws Exception {
		WebServiceStub stub = Service.start(Service.REGISTERED_KEY);
		List<Throwable> previous = new CopyOnWriteArrayList<Throwable>();
		List<Integer> sentBefore = new CopyOnWriteArrayList<Integer>();
		// Runs on the crashing thread, so the lists are thread-safe; counting the crash requests
		// the service already holds shows the expected [1] means the report went out before this
		// handler ran.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			sentBefore.add(stub.received("crash").size());
			previous.add(e);
		});
		Service.installApp("2.0", "DEVICE-1");
		Service.startExample();
		String hashkey = Service.hashkey(stub);

		RuntimeException crash = new RuntimeException("\u0441\u0431\u043e\u0439 \u2713", new IllegalStateException("disk full"));
		Thread thread = new Thread(() -> { throw crash; });
		thread.start();
		// join returns only after the uncaught-exception handling on that thread has finished.
		thread.join();

		assertEquals(Collections.singletonList(1), sentBefore);
		JSONObject event = Service.await(stub, "crash", 1).get(0);
		assertEquals(hashkey, event.getString("hashkey"));
		assertEquals("java.lang.RuntimeException: \u0441\u0431\u043e\u0439 \u2713", event.getString("errorName"));
		// reason carries the cause's message, not the top-level one.
		assertEquals("disk full", event.getString("reason"));
		assertTrue(event.getString("stacktrace").contains("Caused by: java.lang.IllegalStateException: disk full"));
		assertEquals(Collections.singletonList(crash), previous);
	}
}
