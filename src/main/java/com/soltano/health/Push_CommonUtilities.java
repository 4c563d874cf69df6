package com.soltano.health;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class used to communicate between GCMIntentService and
 * NotificationsActivity.
 */
public final class Push_CommonUtilities {

	static final String TAG = "GCMAADE";

	// Google project id
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.acca.planner.NotificationsActivity.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Reaches this app's receivers registered for DISPLAY_MESSAGE_ACTION. The text travels in
		// the EXTRA_MESSAGE extra, so receivers must read that key.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
