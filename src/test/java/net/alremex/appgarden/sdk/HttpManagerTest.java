package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import net.alremex.appgarden.sdk.HttpManager.HttpOperation;
import net.alremex.appgarden.sdk.json.Checkpoint;
import net.alremex.appgarden.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	@Test
	public void failedOperationIsTriedThreeTimesThenDropped() throws Exception {
		WebServiceStub stub = Service.start();
		int closedPort;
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
		assertEquals(3, attempts.get());
	}
}
