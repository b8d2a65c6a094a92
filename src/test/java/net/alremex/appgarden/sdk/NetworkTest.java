/*
 * Checks that the SDK reports a network event only when the wifi state changed: turning wifi off
 * between checkpoints must give exactly one event, with state gsm and the session's hashkey.
 */
package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.List;

import net.alremex.appgarden.example.ExampleActivity;
import net.alremex.appgarden.stubs.WebServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void networkEventOnlyWhenTheWifiStateChanged() throws Exception {
		WebServiceStub stub = Service.start(Service.REGISTERED_KEY);
		Service.installApp("2.0", "DEVICE-1");
		ExampleActivity activity = Service.startExample();
		String hashkey = Service.hashkey(stub);

		AppGardenAgent.passExam("wifi still on");
		((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		AppGardenAgent.passExam("wifi off");
		AppGardenAgent.passExam("wifi still off");
		// Waiting for all three checkpoints lets any network events they caused arrive before they
		// are counted.
		Service.await(stub, "checkpoint", 3);

		List<JSONObject> network = stub.received("network");
		assertEquals(network.toString(), 1, network.size());
		assertEquals("gsm", network.get(0).getString("state"));
		assertEquals(hashkey, network.get(0).getString("hashkey"));
	}
}
