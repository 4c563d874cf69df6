/*
 * Sends the push registration id to the app server as a JSON post, for registering or
 * unregistering. It records the outcome with GCMRegistrar and reports progress through
 * Push_CommonUtilities.displayMessage. Both entry points block on the network call in post, which
 * gives back the HTTP status or -1.
 */
package com.soltano.health;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gcm.GCMRegistrar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Tells the app server about the handset's push registration id. Runs on worker threads only.
 */
public final class Push_ServerUtilities {

	/**
	 * register calls at most one of these methods. Success comes on 200, needs-login on 403, and
	 * failure with the status on anything else.
	 */
	public interface OnResponseListenerPushRegistrationInterface {
		void OnResponseListenerPushRegistrationInterfaceSuccess(String regId);
		void OnResponseListenerPushRegistrationInterfaceFailure(int code);
		void OnResponseListenerProfileInterfaceNeedsLogin(String regId);
	}

	/**
	 * Registers regId for the current profile; true when the server took it, which is then kept
	 * with GCMRegistrar.setRegisteredOnServer. The listener may be null.
	 */
	static boolean register(Context context, String regId, OnResponseListenerPushRegistrationInterface listener) {
		// The user sees progress messages before and after the post.
		Push_CommonUtilities.displayMessage(context, context.getString(R.string.server_registering));
		int status = post(context, regId, true);
		// Only exactly 200 counts; any other success code takes the failure path.
		if (status == 200) {
			// The server-side flag is set only after a 200, so a failed attempt leaves it as it
			// was.
			GCMRegistrar.setRegisteredOnServer(context, true);
			Push_CommonUtilities.displayMessage(context, context.getString(R.string.server_registered));
			if (listener != null)
				listener.OnResponseListenerPushRegistrationInterfaceSuccess(regId);
			return true;
		}
		Push_CommonUtilities.displayMessage(context, context.getString(R.string.server_register_error));
		if (listener != null) {
			// For example, a 403 asks for a login with the same regId, while a timeout's -1
			// reaches the failure method as -1.
			if (status == 403)
				listener.OnResponseListenerProfileInterfaceNeedsLogin(regId);
			else
				listener.OnResponseListenerPushRegistrationInterfaceFailure(status);
		}
		return false;
	}

	/**
	 * Unregistering tells no listener; the result only changes the server-side flag on 200 and
	 * picks the message shown.
	 */
	static void unregister(Context context, String regId) {
		if (post(context, regId, false) == 200) {
			GCMRegistrar.setRegisteredOnServer(context, false);
			Push_CommonUtilities.displayMessage(context, context.getString(R.string.server_unregistered));
		} else {
			Push_CommonUtilities.displayMessage(context, context.getString(R.string.server_unregister_error));
		}
	}

	/** Posts {"regId", "register", "unid"}; the HTTP status, or -1 when no answer came. */
	private static int post(Context context, String regId, boolean register) {
		try {
			Resources res = context.getResources();
			HttpParams httpParameters = new BasicHttpParams();
			// Ten seconds each to connect and to read.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(res.getString(R.string.notifications_remoteUrl));
			httppost.setHeader("x-aade-api", res.getString(R.string.APIVersion));
			httppost.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
			httppost.setHeader("x-aade-udid", AADEHealth.device_id);
			// Without a profile the token header is left out and unid is sent as 0.
			if (AADEHealth.myProfile != null)
				httppost.setHeader("x-aade-token", AADEHealth.myProfile.getToken());
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("regId", regId);
			// The server gets register as 1 or 0, not as a boolean.
			jsonParam.put("register", register ? 1 : 0);
			jsonParam.put("unid", AADEHealth.myProfile != null ? AADEHealth.myProfile.getUnid() : 0);
			httppost.setEntity(new StringEntity(jsonParam.toString()));
			HttpResponse response = httpclient.execute(httppost);
			// Only the status line is used; the body is never read.
			return response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, whether building the request or sending it, becomes -1.
			return -1;
		}
	}
}
