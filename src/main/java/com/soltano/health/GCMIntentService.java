/*
 * Handles Google Cloud Messaging callbacks: registering and unregistering the device with the app
 * server, showing incoming push messages as system notifications, and reporting errors. When a
 * registration id arrives, it is passed to the server with onResponsePush, and a successful reply
 * is rebroadcast inside the app through the static broadcaster. Incoming messages are read from
 * intent extras and handed to generateNotification. That method picks the activity a tap should
 * open and builds the notification with a reflective call below API 11 or Notification.Builder
 * from API 11 on. Static fields carry listeners and the broadcaster between instances and the
 * anonymous callback.
 */
package com.soltano.health;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "Push_GCMIntentService";
	/**
	 * Assigned outside this class. onError skips it when it is null and otherwise forwards only
	 * some registration errors to it.
	 */
	public static OnResponseListenerGCMIntent responder;
	public static Push_ServerUtilities.OnResponseListenerPushRegistrationInterface pushResponder;
	/**
	 * Assigned in the constructor and read by onResponsePush, so an instance must have been built
	 * before a server registration success is delivered.
	 */
	static LocalBroadcastManager broadcaster;
	static GCMInterface in;

	/**
	 * Registration outcome callbacks. This class calls only the failure method: doUnregister is 0
	 * for authentication or account errors and 1 for phone registration errors.
	 */
	public interface OnResponseListenerGCMIntent {

		void OnResponseListenerGCMIntentSuccess(JSONObject result, int unReadCount, String gcmRegId);

		void OnResponseListenerGCMIntentFailure(String errorMessage, int doUnregister);

	}

	/**
	 * Passed to the server registration call in onRegistered. A success is rebroadcast locally
	 * under the action "GCMMessage", with the credentials in an extra of the same name; the other
	 * two outcomes are dropped.
	 */
	protected static Push_ServerUtilities.OnResponseListenerPushRegistrationInterface onResponsePush = new Push_ServerUtilities.OnResponseListenerPushRegistrationInterface() {
		@Override
		public void OnResponseListenerPushRegistrationInterfaceSuccess(String loginCredentials) {
			Intent intent = new Intent("GCMMessage");

			// Adding some data
			intent.putExtra("GCMMessage", loginCredentials);
			broadcaster.sendBroadcast(intent);
		}

		@Override
		public void OnResponseListenerProfileInterfaceNeedsLogin(String errorMessage) {
		}

		@Override
		public void OnResponseListenerPushRegistrationInterfaceFailure(int message) {
		}
	};

	/**
	 * Gets the local broadcast manager. If that throws, a long toast is shown on the app's global
	 * activity instead of failing construction.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		try {
			broadcaster = LocalBroadcastManager.getInstance(this);
		} catch (Exception e) {
			Log.v("Issue handling", "intent, exiting");
			String message = "Sorry, we could not reach the Google Cloud server to register your handset for push messages. Please try again.";
			Toast toast = Toast.makeText(AADEHealth.getGlobalActivity(), message, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Tells the app that a registration id arrived, then sends the id to the app server with
		// onResponsePush, so the server's reply comes back as a local broadcast.
		Push_CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
		Push_ServerUtilities.register(context, registrationId, onResponsePush);

		// Device identifier is looked up but not used further
		final TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String uid;
		// Falls back to the Android ID when the telephony device id is null.
		if (tManager.getDeviceId() != null) {
			uid = tManager.getDeviceId();
		} else {
			uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		Push_CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// The server-side registration flag decides whether the app server needs an unregister
		// call at all.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			Push_ServerUtilities.unregister(context, registrationId);
		} else {
			// This callback results from the call to unregister made on
			// ServerUtilities when the registration to the server failed.
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");

		// Default text, used when the payload has no alert extra.
		String message = "AADE Push Notification";
		// Each extra is read as a string and may be null. nid, notificationaction and goalid
		// decide where a tap on the notification leads; badge and sound are only logged.
		String unid = intent.getStringExtra("nid");
		String badge = intent.getStringExtra("badge");
		String sound = intent.getStringExtra("sound");
		String msg = intent.getStringExtra("alert");
		String notificationaction = intent.getStringExtra("notificationaction");
		String goalid = intent.getStringExtra("goalid");
		if (msg != null) {
			message = msg;
		}

		Push_CommonUtilities.displayMessage(context, message);

		generateNotification(context, message, unid, badge, sound, notificationaction, goalid);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		Push_CommonUtilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		// Only three error ids reach the responder. AUTHENTICATION_FAILED and ACCOUNT_MISSING both
		// report AUTHENTICATION_FAILED with 0, and PHONE_REGISTRATION_ERROR reports with 1. Any
		// other id, or a null responder, only produces the message displayed below.
		if (responder == null) {
			// Nothing listens for registration failures.
		} else if (errorId.equals("AUTHENTICATION_FAILED") || errorId.equals("ACCOUNT_MISSING")) {
			responder.OnResponseListenerGCMIntentFailure("AUTHENTICATION_FAILED", 0);
		} else if (errorId.equals("PHONE_REGISTRATION_ERROR")) {
			responder.OnResponseListenerGCMIntentFailure("PHONE_REGISTRATION_ERROR", 1);
		}
		Push_CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		Push_CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// The base class decides whether registration is retried; this override only adds logging
		// and a user message.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message, String unid, String badge, String sound,
			String notificationaction, String goalid) {
		int icon = R.drawable.aade_icon;
		long when = System.currentTimeMillis();
		Log.v("message:", "message:" + message);
		Log.v("unid:", "unid:" + unid);
		Log.v("badge:", "badte:" + badge);
		Log.v("sound:", "sound:" + sound);
		Log.v("notifaction:", "notifaction:" + notificationaction);
		Log.v("goalid:", "goalid:" + goalid);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);

		Intent notificationIntent;
		if (notification != null) {
			// Only the exact string "0" takes this branch. A null or any other action falls to the
			// GoalsActivity branch.
			if ("0".equals(notificationaction)) {// boost alarm
				notificationIntent = new Intent(context, MainActivity.class);
				notificationIntent.putExtra("boostAlarm", goalid);// goal id
				notificationIntent.removeExtra("goalAlarm");
				Log.v("Created", "boost alarm extra");
				// NEW_TASK lets an activity be started from this service context; SINGLE_TOP
				// reuses the activity if it is already on top.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
				// request code 0, so the newest goalid wins.
				PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Below API 11 Notification.Builder does not exist. setLatestEventInfo is called
				// reflectively, and any failure leaves the icon and ticker without content.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					notification = new Notification(icon, message, when);
					try {
						Class classOfNotification = notification.getClass();
						Method setLatestEventInfo = classOfNotification.getMethod("setLatestEventInfo", Context.class,
								CharSequence.class, CharSequence.class, PendingIntent.class);
						setLatestEventInfo.invoke(notification, context, title, message, intent);
					} catch (NoSuchMethodException e) {
					} catch (IllegalAccessException e) {
					} catch (IllegalArgumentException e) {
					} catch (InvocationTargetException e) {
					}
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Notification.Builder builder = new Notification.Builder(context).setContentIntent(intent)
							.setContentText(message).setSmallIcon(R.drawable.notification).setContentTitle(title);
					// Accent colour is only applied from Lollipop on.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						builder.setColor(context.getResources().getColor(R.color.aade_orange));
					// API 16 and later build it; levels 11 to 15 take it from getNotification.
					notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();

				}
				// Remove current notification when pressing it (clear bar)
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Notification id 0 is used by both branches, so each message replaces whatever
				// notification was shown before.
				notificationManager.notify(0, notification);
			} else {
				// Any other action opens GoalsActivity carrying the nid extra as NOTIFICATION_ID.
				notificationIntent = new Intent(context, GoalsActivity.class);
				notificationIntent.putExtra("NOTIFICATION_ID", unid);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// With flags 0, an existing matching PendingIntent keeps its old extras, unlike in
				// the boost branch.
				PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					notification = new Notification(icon, message, when);
					try {
						Class classOfNotification = notification.getClass();
						Method setLatestEventInfo = classOfNotification.getMethod("setLatestEventInfo", Context.class,
								CharSequence.class, CharSequence.class, PendingIntent.class);
						setLatestEventInfo.invoke(notification, context, title, message, intent);
					} catch (NoSuchMethodException e) {
					} catch (IllegalAccessException e) {
					} catch (IllegalArgumentException e) {
					} catch (InvocationTargetException e) {
					}
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Notification.Builder builder = new Notification.Builder(context).setContentIntent(intent)
							.setContentText(message).setSmallIcon(R.drawable.notification).setContentTitle(title);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						builder.setColor(context.getResources().getColor(R.color.aade_orange));
					notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
				}
				// Remove current notification when pressing it (clear bar)
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(0, notification);
			}
		}
	}
}
