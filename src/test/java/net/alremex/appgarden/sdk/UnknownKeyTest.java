/*
 * Checks that when the service does not know the app's key, checkApp is the only request sent: no
 * infos, session, checkpoint, network event or session end follows.
 */
package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;

import net.alremex.appgarden.example.ExampleActivity;
import net.alremex.appgarden.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnknownKeyTest {

	@Test
	public void unknownKeyStartsNoSessionAndDropsEvents() throws Exception {
		WebServiceStub stub = Service.start("OTHER-KEY=2.0");
		Service.installApp("1.0", "DEVICE-1");

		ExampleActivity activity = Service.startExample();
		// Each drain waits until queued requests have been answered, so the later counts are not
		// taken too early.
		Service.drain(stub);
		AppGardenAgent.passExam("level 1");
		activity.finish();
		Service.drain(stub);

		assertEquals(1, stub.received("checkApp").size());
		for(String type : new String[] { "infos", "startSession", "checkpoint", "endSession", "network" }) {
			assertEquals(type, 0, stub.received(type).size());
		}
	}
}
