/*
 * Drives the SDK's feedback dialog under Robolectric: a helper opens it, waits until it is shown,
 * types and presses a button on the dialog's thread, and the test checks that only the OK answer
 * reaches the service.
 */
package net.alremex.appgarden.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import net.alremex.appgarden.example.ExampleActivity;
import net.alremex.appgarden.stubs.WebServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/** Shows the dialog, then types and presses the button on the dialog's own thread. */
	private static void answer(ExampleActivity activity, String text, int button) throws Exception {
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		AppGardenAgent.askForFeedback(activity);
		// A new latest dialog alone is not enough: the button's view has a Handler only once it is
		// attached to a window, which shows the dialog is displayed.
		assertTrue(Service.eventually(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(button).getHandler() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Posting to the button's Handler runs the typing and the click on the thread that owns
		// the dialog's views rather than on the test thread.
		dialog.getButton(button).getHandler().post(() -> {
			((EditText) shadowOf(dialog).getView()).setText(text);
			dialog.getButton(button).performClick();
		});
		assertTrue(Service.eventually(() -> shadowOf(dialog).hasBeenDismissed()));
	}

	@Test
	public void okSendsTheTypedTextAndCancelSendsNothing() throws Exception {
		WebServiceStub stub = Service.start(Service.REGISTERED_KEY);
		Service.installApp("2.0", "DEVICE-1");
		ExampleActivity activity = Service.startExample();
		String hashkey = Service.hashkey(stub);

		AppGardenAgent.askForFeedback(null);
		answer(activity, "not sent", DialogInterface.BUTTON_NEGATIVE);
		answer(activity, "Nice app", DialogInterface.BUTTON_POSITIVE);

		// Waiting for exactly one feedback means the null-activity call and the Cancel answer sent
		// nothing, so the single request must carry the OK text.
		JSONObject feedback = Service.await(stub, "feedback", 1).get(0);
		assertEquals("Nice app", feedback.getString("content"));
		assertEquals(hashkey, feedback.getString("hashkey"));
	}
}
