/*
 * Exercises the SDK's HTTP queue directly: a request to a closed port must be tried three times in
 * all, and requests posted after stop() while the worker is busy must be saved to a file and later
 * sent in order.
 */
package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import net.alremex.appgarden.sdk.HttpManager.HttpOperation;
import net.alremex.appgarden.sdk.json.Checkpoint;
import net.alremex.appgarden.stubs.WebServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	@Test
	public void failedOperationIsTriedThreeTimesThenDropped() throws Exception {
		WebServiceStub stub = Service.start();
		int closedPort;
		// Binding port 0 and closing the socket at once leaves a port that was free and is closed
		// again, so connections to it are refused.
		try(ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		AtomicInteger attempts = new AtomicInteger();
		String url = "http://127.0.0.1:" + closedPort + "/event/checkpoint/lost/1";

		HttpManager.getInstance().postOperation(new HttpOperation(url, new Checkpoint.CheckpointRequest(null), op -> {
			attempts.incrementAndGet();
			WebServiceApi.getInstance().onResponse(op);
		}));

		assertTrue(Service.eventually(() -> attempts.get() == 3));
		Service.drain(stub);
		// After draining the queue the count must still be 3, so no fourth try followed.
		assertEquals(3, attempts.get());
	}

	@Test
	public void operationsQueuedAfterStopAreSavedThenSentByTheNextWorker() throws Exception {
		WebServiceStub stub = Service.start();
		File saved = new File(System.getProperty("java.io.tmpdir"), "appgarden-operations.json");
		String url = System.getProperty("appgarden.url") + "/event/checkpoint/";
		CountDownLatch busy = new CountDownLatch(1);
		HttpManager manager = HttpManager.getInstance();

		// This callback blocks the worker until the latch is released, so stop() and the next two
		// posts happen while it is still busy.
		manager.postOperation(new HttpOperation(url + "busy/1", new Checkpoint.CheckpointRequest(null), op -> {
			try {
				busy.await();
			} catch (InterruptedException e) { }
		}));
		manager.stop();
		manager.postOperation(new HttpOperation(url + "first/2", new Checkpoint.CheckpointRequest("HK"), null));
		manager.postOperation(new HttpOperation(url + "second/3", new Checkpoint.CheckpointRequest("HK"), null));
		busy.countDown();
		// The two operations posted after stop() end up in this file instead of being sent by the
		// stopping worker.
		assertTrue(Service.eventually(saved::exists));

		// A new instance together with a deleted file shows the next worker has loaded the saved
		// operations.
		assertTrue(Service.eventually(() -> HttpManager.getInstance() != null && !saved.exists()));
		List<JSONObject> sent = Service.await(stub, "checkpoint", 3);
		Service.drain(stub);
		// Still three after the drain: the busy one plus the two saved ones, each sent once, in
		// posting order, with the hashkey kept through the file.
		assertEquals(3, stub.received("checkpoint").size());
		assertEquals("first", sent.get(1).getString("name"));
		assertEquals("second", sent.get(2).getString("name"));
		assertEquals("HK", sent.get(2).getString("hashkey"));
	}
}
