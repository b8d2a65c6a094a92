package net.alremex.appgarden.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.alremex.appgarden.sdk.AppGardenAgent;

/**
 * The app's part: starts the SDK with the app's key, hands it the companion app's answer and ends
 * the session when the app finishes.
 */
public class ExampleActivity extends Activity {
	public static final String SECRET_KEY = "EXAMPLE-SECRET-KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGardenAgent.startSchoolYear(this, SECRET_KEY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing results on lets the SDK read the device id that the companion app returns.
		AppGardenAgent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// EndSessionTest relies on finish() sending endSession.
		AppGardenAgent.summerBreak();
		super.finish();
	}
}
