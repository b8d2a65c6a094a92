/*
 * Checks that a checkpoint reported before the example activity starts is dropped, while one
 * reported right after start reaches the service carrying the session's hashkey.
 */
package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;

import net.alremex.appgarden.stubs.WebServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckpointTest {

	@Test
	public void checkpointWaitsForTheSessionAndIsIgnoredBeforeStart() throws Exception {
		WebServiceStub stub = Service.start(Service.REGISTERED_KEY);
		Service.installApp("2.0", "DEVICE-1");

		AppGardenAgent.passExam("before start");
		Service.startExample();
		AppGardenAgent.passExam("level 'one'");

		JSONObject checkpoint = Service.await(stub, "checkpoint", 1).get(0);
		// The service takes the name from the URL path, and each apostrophe in the reported name
		// arrives there as a space.
		assertEquals("level  one ", checkpoint.getString("name"));
		String hashkey = Service.hashkey(stub);
		assertEquals(hashkey, checkpoint.getString("hashkey"));
	}
}
