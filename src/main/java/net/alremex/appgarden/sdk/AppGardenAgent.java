/*
 * Entry point that the host app calls statically to register with the service, mark checkpoints,
 * end a session and ask for feedback. The first startSchoolYear creates the single agent and
 * installs it as the default uncaught exception handler, chained to the previous one. If the
 * device has no id yet, it asks another activity for one. The host must pass that activity's
 * result to onActivityResult, which stores the id and only then sends checkApp. The other calls
 * forward to WebServiceApi.
 */
package net.alremex.appgarden.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.alremex.appgarden.sdk.data.DeviceInformationData;
import net.alremex.appgarden.sdk.tools.Compatibility;
import net.alremex.appgarden.sdk.tools.Dlog;

public class AppGardenAgent implements Thread.UncaughtExceptionHandler {

	/**
	 * Set by the first startSchoolYear; passExam, summerBreak and warnForUpdate do nothing while
	 * it is null.
	 */
	private static AppGardenAgent instance = null;
	/**
	 * Handler that was in place before this one, called last so the platform's usual crash
	 * handling still runs.
	 */
	private Thread.UncaughtExceptionHandler defaultUEHandler = null;

	private Activity parentActivity = null;
	/**
	 * Request code for the id lookup; the host's onActivityResult must forward results so this
	 * value can be matched.
	 */
	public final static int REQUEST_CODE_UDID = 175;
	
	private String secretKey = null;
	private DeviceInformationData deviceInfo = null;

	public static void startSchoolYear(Activity parent, String secret) {
		// Later calls skip this setup but still replace the secret key and repeat the device id
		// check, so each call sends checkApp again.
		if(instance == null) {
			instance = new AppGardenAgent();
			instance.parentActivity = parent; 

			// Saved before replacing, so uncaughtException can chain to it.
			instance.defaultUEHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(instance);

			Compatibility.checkPermissions(parent);
			instance.deviceInfo = new DeviceInformationData(parent);
			// WebServiceApi reads this device info in checkApp, so it must be set before any
			// request is built.
			WebServiceApi.setDeviceInfo(instance.deviceInfo);
		}
		instance.secretKey = secret;

		if(!instance.deviceInfo.hasDeviceId()) {
			// The device id is provided by the WebClip companion app
			Intent intent = new Intent();
			intent.setClassName("net.alremex.appgarden.webclip", "net.alremex.appgarden.webclip.GetUdidActivity");

			try {
				// The reply reaches the host activity, not this class; checkApp waits until
				// onActivityResult receives it.
				parent.startActivityForResult(intent, AppGardenAgent.REQUEST_CODE_UDID);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(parent, "WARNING ! Your device is not correctly registered to the AppGarden service.", Toast.LENGTH_LONG).show();
			}
		} else {
			WebServiceApi.getInstance().checkApp(instance.secretKey);
		}
	}
	
	/**
	 * The dialog is built on a new thread with its own looper; a null context shows nothing.
	 */
	public static void askForFeedback(Context parent) { 
		if(parent != null) {
			FeedbackRunnable fbr = new FeedbackRunnable(parent);
			Thread t = new Thread(fbr);
			t.start();
		}
	}

	protected static void warnForUpdate() {
		if(instance == null || instance.parentActivity == null) return;
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
		        Toast.makeText(instance.parentActivity, "A new version is available. Please, check it out as soon as possible.", Toast.LENGTH_LONG).show();
			}			
		};
		// The toast is shown on the activity's UI thread.
		instance.parentActivity.runOnUiThread(r);
	}

	public static void passExam(String examName) {
		if(instance != null) {
			WebServiceApi.getInstance().checkpoint(examName);
		}
	}

	public static void summerBreak() {
		if(instance != null) {
			WebServiceApi.getInstance().endSession();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == AppGardenAgent.REQUEST_CODE_UDID) {
			if(resultCode == Activity.RESULT_OK) {
				// The device id is carried in the result intent's action string.
				instance.deviceInfo.setDeviceId(data.getAction());
				WebServiceApi.getInstance().checkApp(instance.secretKey);
			}
		}		
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Dlog.i("AppGardenAgent caught unhandled Exception", ex);
		// Posts the crash only when the key is valid, then waits for it to be sent, as the default
		// handler ends the process.
		WebServiceApi.getInstance().crash(ex);
		// Blocks the crashing thread for at most ten seconds before the default handler runs.
		HttpManager.getInstance().stopAndWait(10000);

		if( defaultUEHandler != null) {
			defaultUEHandler.uncaughtException(thread, ex);
		}
	}

}
