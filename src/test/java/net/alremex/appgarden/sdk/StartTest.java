/*
 * Starts the example with a registered key, a stored device id and an app version older than the
 * newest one the service knows. It checks the calls that follow: checkApp, infos for the unknown
 * device and startSession, plus the update toast.
 */
package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.List;

import net.alremex.appgarden.stubs.WebServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void registeredKeyWithOlderVersionSendsInfosWarnsAndStartsSession() throws Exception {
		WebServiceStub stub = Service.start(Service.REGISTERED_KEY);
		Service.installApp("1.0", "DEVICE-1");

		Service.startExample();

		JSONObject checkApp = Service.await(stub, "checkApp", 1).get(0);
		assertEquals("1.0", checkApp.getString("appVersion"));
		assertEquals("DEVICE-1", checkApp.getString("deviceId"));
		JSONObject infos = Service.await(stub, "infos", 1).get(0);
		assertEquals("Android", infos.getString("os"));
		assertEquals("035", infos.getString("sdk"));
		List<JSONObject> sessions = Service.await(stub, "startSession", 1);
		assertTrue(sessions.get(0).getJSONObject("answer").has("hashkey"));
		// Idling the main looper on each poll runs work queued there, such as a toast posted from
		// a background thread, before the check.
		assertTrue(Service.eventually(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return ShadowToast.showedToast("A new version is available. Please, check it out as soon as possible.");
		}));
	}
}
