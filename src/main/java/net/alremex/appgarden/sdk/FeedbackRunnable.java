package net.alremex.appgarden.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

/**
 * Shows a feedback dialog from a background thread using the given context.
 */
class FeedbackRunnable implements Runnable {

	private final Context context;

	FeedbackRunnable(Context parent) { 
		context = parent;
	}

	public void run() {		
		// A looper is needed to build and show the dialog off the main thread; it quits when the
		// dialog is dismissed, which ends the thread.
		Looper.prepare();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle("Feedback");
		final EditText input = new EditText(context);
		input.setLines(5);
		alert.setView(input);

		alert.setPositiveButton("Ok", new FeedbackOkListener(this, input));

		alert.setNegativeButton("Cancel", new FeedbackCancelListener(this));

		alert.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				Looper.myLooper().quit();
			}
		});
		Looper.loop();
	}
}
