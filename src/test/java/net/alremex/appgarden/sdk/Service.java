package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.alremex.appgarden.example.ExampleActivity;
import net.alremex.appgarden.sdk.json.Checkpoint;
import net.alremex.appgarden.stubs.WebServiceStub;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in web service, the app's part and waits on both. */
final class Service {
	/**
	 * Registers the example key with 2.0 as the newest version, so installing 2.0 gets no update
	 * and 1.0 gets one.
	 */
	static final String REGISTERED_KEY = ExampleActivity.SECRET_KEY + "=2.0";

	/** Starts the stand-in on a free port of 127.0.0.1 and points the SDK at it. */
	static WebServiceStub start(String... apps) throws IOException {
		WebServiceStub stub = new WebServiceStub(apps);
		// Each test gets its own server on a fresh port.
		System.setProperty("appgarden.url", "http://127.0.0.1:" + stub.start(0));
		return stub;
	}

	/** Sets the app's version and, when not null, a device id stored by an earlier registration. */
	static void installApp(String version, String deviceId) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = version;
		if(deviceId != null) {
			// commit, not apply, so the value is written before the activity starts.
			app.getSharedPreferences("APPGARDEN_DEVICE_INFO_PREFS", Context.MODE_PRIVATE).edit().putString("dId", deviceId).commit();
		}
	}

	static ExampleActivity startExample() {
		return Robolectric.buildActivity(ExampleActivity.class).setup().get();
	}

	/** The session key that the stand-in issued, once startSession is answered. */
	static String hashkey(WebServiceStub stub) throws Exception {
		return await(stub, "startSession", 1).get(0).getJSONObject("answer").getString("hashkey");
	}

	/** Waits until the stand-in has received count requests of the type, and no more. */
	static List<JSONObject> await(WebServiceStub stub, String type, int count) throws InterruptedException {
		// Gives up after 20 seconds, and the assertion then reports what did arrive.
		long end = System.currentTimeMillis() + 20000;
		while(stub.received(type).size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		List<JSONObject> found = stub.received(type);
		// Fails on too many as well as too few.
		assertEquals(type + " " + found, count, found.size());
		return found;
	}

	/** Waits until every operation queued before this call has been sent and answered. */
	static void drain(WebServiceStub stub) throws InterruptedException {
		// Marker paths are numbered by how many markers have already arrived, so each drain waits
		// for its own marker.
		int markers = stub.received("marker").size();
		String url = System.getProperty("appgarden.url") + "/event/marker/" + markers;
		// The queue sends in order, so the marker arrives after everything queued before it.
		HttpManager.getInstance().postOperation(new HttpManager.HttpOperation(url, new Checkpoint.CheckpointRequest(null), null));
		await(stub, "marker", markers + 1);
	}

	/** Waits for a condition that a background thread of the SDK fulfils. */
	static boolean eventually(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Checked once more after the timeout, so a late success still passes.
		return condition.getAsBoolean();
	}
}
