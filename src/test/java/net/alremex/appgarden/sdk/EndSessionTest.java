/*
 * Checks that finishing the example activity, which ends the SDK session, sends one endSession
 * request with the session's hashkey.
 */
package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;

import net.alremex.appgarden.example.ExampleActivity;
import net.alremex.appgarden.stubs.WebServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndSessionTest {

	@Test
	public void finishingTheAppEndsTheSession() throws Exception {
		WebServiceStub stub = Service.start(Service.REGISTERED_KEY);
		Service.installApp("2.0", "DEVICE-1");
		ExampleActivity activity = Service.startExample();
		String hashkey = Service.hashkey(stub);

		activity.finish();

		JSONObject end = Service.await(stub, "endSession", 1).get(0);
		assertEquals(hashkey, end.getString("hashkey"));
		// logs reaches the service Base64-encoded and is decoded there; in this test environment
		// it comes out empty.
		assertEquals("", end.getString("logs"));
	}
}
