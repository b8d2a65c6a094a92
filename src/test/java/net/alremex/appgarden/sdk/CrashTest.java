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
	public void uncaughtExceptionIsSentThenReachesThePreviousHandler() throws Exception {
		List<Throwable> previous = new CopyOnWriteArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
		WebServiceStub stub = Service.start(Service.REGISTERED_KEY);
		Service.installApp("2.0", "DEVICE-1");
		Service.startExample();
		String hashkey = Service.hashkey(stub);

		RuntimeException crash = new RuntimeException("boom", new IllegalStateException("disk full"));
		Thread thread = new Thread(() -> { throw crash; });
		thread.start();
		thread.join();

		JSONObject event = Service.await(stub, "crash", 1).get(0);
		assertEquals(hashkey, event.getString("hashkey"));
		assertEquals("java.lang.RuntimeException: boom", event.getString("errorName"));
		assertEquals("disk full", event.getString("reason"));
		assertTrue(event.getString("stacktrace").contains("Caused by: java.lang.IllegalStateException: disk full"));
		assertEquals(Collections.singletonList(crash), previous);
	}
}
