/*
 * Negative-button handler for the feedback dialog: clicking it sends nothing, and dismissing the
 * dialog ends the feedback thread.
 */
package net.alremex.appgarden.sdk;

import android.content.DialogInterface;

class FeedbackCancelListener implements DialogInterface.OnClickListener {

	final FeedbackRunnable owner;

	FeedbackCancelListener(FeedbackRunnable owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// Canceled.
	}
}
