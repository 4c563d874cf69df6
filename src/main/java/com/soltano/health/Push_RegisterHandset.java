package com.soltano.health;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;

/**
 * Constructing this class starts GCM registration at once; there is no separate call.
 */
public class Push_RegisterHandset {
	private Activity context;
	private String uuid;
	private String udid;
	private AsyncTask<Void, Void, Void> mRegisterTask;
	
	public Push_RegisterHandset(Activity context) {
		this.context = context;
		
		TelephonyManager manager;
		manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to ANDROID_ID when the telephony device ID is null.
		if (manager.getDeviceId() != null) {
			uuid = manager.getDeviceId();
		} else {
			uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	
		registerHandset();
	}
	
	/**
	 * checkDevice and checkManifest throw instead of returning false. An unsupported device or a
	 * missing permission therefore ends the constructor with an exception.
	 */
	private void registerHandset() {
		//================================
		// - Check if device supports GCM
		//================================
		GCMRegistrar.checkDevice(context);

		//====================================
		// - Check if manifest has permission
		//====================================
		GCMRegistrar.checkManifest(context);
		
		//====================================
		// - Get the registration ID
		//====================================
		final String regId = GCMRegistrar.getRegistrationId(context);
		
		//===============================================
		// - Check if already registered with Google GCM
		//===============================================
		if (regId.equals("")) {
			// Asynchronous. The registration ID arrives later through GCM, so nothing is stored
			// here.
			GCMRegistrar.register(context, Push_CommonUtilities.SENDER_ID);
		} else {
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				// Skips registration.
				udid = GCMRegistrar.getRegistrationId(context);
				// Only a nonempty ID is saved under NOTIFICATIONS_ID. commit writes synchronously.
				if (udid != null && !udid.equals("")) {
					SharedPreferences.Editor prefEdit;
					prefEdit = AADEHealth.prefs.edit();
					prefEdit.putString("NOTIFICATIONS_ID", udid);
					prefEdit.commit();
				}
			} else {
				// Try to register again, but not on the UI thread.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = Push_ServerUtilities.register(context, regId, null);
						// Something went wrong, ensure user can retry by
						// unregistering
						if (!registered) {
							// Clearing the GCM registration makes regId empty on the next run,
							// which takes the register branch again.
							GCMRegistrar.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Dropping the reference marks that no task is running.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}
}
