/*
 * Follows how the device id is obtained when none is stored: without the companion app the SDK
 * shows a warning toast; with it, the SDK starts its GetUdidActivity for a result, whose OK answer
 * gives the id.
 */
package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import net.alremex.appgarden.example.ExampleActivity;
import net.alremex.appgarden.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Test
	public void deviceIdComesFromTheCompanionAppOrAWarningIsShown() throws Exception {
		WebServiceStub stub = Service.start(Service.REGISTERED_KEY);
		Service.installApp("2.0", null);
		Application app = RuntimeEnvironment.getApplication();
		// With this on, starting an activity that no installed component resolves fails under
		// Robolectric, so the first start finds no companion app.
		shadowOf(app).checkActivities(true);

		Service.startExample();
		assertTrue(ShadowToast.showedToast("WARNING ! Your device is not correctly registered to the AppGarden service."));

		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("net.alremex.appgarden.webclip", "net.alremex.appgarden.webclip.GetUdidActivity"));
		ExampleActivity activity = Service.startExample();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AppGardenAgent.REQUEST_CODE_UDID, started.requestCode);
		assertEquals("net.alremex.appgarden.webclip.GetUdidActivity", started.intent.getComponent().getClassName());

		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// The canceled result is ignored; the OK result carries the device id as the intent's
		// action.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent("DEVICE-42"));

		// Exactly one checkApp, carrying the id from the OK result, means neither the warning
		// start nor the canceled result sent one; the id is also saved in preferences.
		assertEquals("DEVICE-42", Service.await(stub, "checkApp", 1).get(0).getString("deviceId"));
		assertEquals("DEVICE-42", app.getSharedPreferences("APPGARDEN_DEVICE_INFO_PREFS", Context.MODE_PRIVATE).getString("dId", null));
	}
}
