/*
 * Checks the API level the SDK reports under Robolectric, and that checkPermissions logs one error
 * under the APPGARDEN tag for each needed permission the app does not request, in a fixed order.
 */
package net.alremex.appgarden.sdk.tools;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompatibilityTest {

	@Test
	public void apiLevelAndMissingPermissionsAreReported() {
		assertEquals(35, Compatibility.getAPILevel());

		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };
		info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED };

		Compatibility.checkPermissions(app);

		List<String> missing = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("APPGARDEN")) {
			if(item.type == Log.ERROR) {
				// Greedy matching keeps the space-free word after the last " permission " that is
				// followed by a space; a message without that shape is kept whole and makes the
				// comparison fail.
				missing.add(item.msg.replaceAll(".* permission (\\S+) .*", "$1"));
			}
		}
		assertEquals(List.of(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_LOGS), missing);
	}
}
