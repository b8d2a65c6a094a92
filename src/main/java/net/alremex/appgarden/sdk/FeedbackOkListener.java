/*
 * Positive-button handler for the feedback dialog, passing the typed text to
 * WebServiceApi.feedback, which sends it only once the key was accepted.
 */
package net.alremex.appgarden.sdk;

import android.content.DialogInterface;
import android.widget.EditText;

class FeedbackOkListener implements DialogInterface.OnClickListener {

	final FeedbackRunnable owner;
	private final EditText input;

	FeedbackOkListener(FeedbackRunnable owner, EditText editText) {
		this.owner = owner;
		input = editText;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		String value = input.getText().toString();
		WebServiceApi.getInstance().feedback(value);
	}
}
