/*
 * Registers or updates a user profile, together with device and push settings, on the server in
 * the background behind a non-cancelable dialog. doInBackground first checks for any connected
 * network. If one exists it calls postRegister, which builds the JSON body, posts it and stores
 * the server's payload integer in unid. onPostExecute receives the return code: 2 calls the
 * success callback with the new unid, 9 calls nothing and leaves the dialog open, and any other
 * code goes to the failure callback. getDeviceName and capitalize build the device name sent in
 * the request.
 */
package com.soltano.health;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ProfileInterfaceFirstGCMRegisterJSON extends AsyncTask<String, Integer, Integer> {

	/**
	 * Success receives the unid returned by the server; failure receives the raw result code, 3 or
	 * -1, rather than a message.
	 */
	public interface OnResponseListenerProfileInterfaceFR {
		void OnResponseListenerProfileInterfaceFRSuccess(int UNID);
		void OnResponseListenerProfileInterfaceFRFailure(int message);
	}

	private OnResponseListenerProfileInterfaceFR responder;

	private Context context;
	private AsyncTask<Void, Void, Void> mRegisterTask;
	private String udid;

	/**
	 * While false, as initialized, onPreExecute shows the dialog and onPostExecute cancels it.
	 */
	private boolean silent = false;

	public interface OnResponseListenerProfileInterface {
		void OnResponseListenerProfileInterfaceSuccess(int UNID);
		void OnResponseListenerProfileInterfaceFailure(int message);
	}

	private ProgressDialog dialog;

	private String about;
	private int diabetesType;
	private String dob;
	private String email;
	private String facebookId;
	private String firstName;
	private String lastName;
	private int photoType;
	private int profileType;

	/**
	 * Zero or less means no existing record, and the id is then left out of the request; after a
	 * successful post it holds the id returned by the server.
	 */
	private int unid = 0;

	private boolean communityPush;
	
	public ProfileInterfaceFirstGCMRegisterJSON(Context context, OnResponseListenerProfileInterfaceFR responder, String about, int diabetesType, String dob, 
			String facebookId, String firstName, String lastName, int photoType, int profileType, String email, int unid, boolean communityPush, String udid) {	
		dialog = new ProgressDialog(context);
		this.responder = responder;
		this.about = about;
		this.diabetesType = diabetesType;
		this.dob = dob;
		this.facebookId = facebookId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.photoType = photoType;
		this.profileType = profileType;
		this.email = email;
		this.communityPush = communityPush;
		this.unid = unid;
		this.context = context;
		this.udid = udid;
	}

	@Override
	protected void onPostExecute(Integer i) {
		// For example, a reply of {"payload":42} makes postRegister return 2, so success receives
		// 42; a reply without payload returns 3, and the listener gets failure with 3.
		if (i == 2)
			responder.OnResponseListenerProfileInterfaceFRSuccess(unid);
		else if (i != 9)
			responder.OnResponseListenerProfileInterfaceFRFailure(i);
		if (!silent && i != 9) dialog.cancel();
	}

	@Override
	protected void onPreExecute() {		
		if (!silent) {
			dialog.setMessage(context.getResources().getString(R.string.profile_serverDialog));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {}

	@Override
	protected Integer doInBackground(String... params) { 

		Resources res = AADEHealth.getGlobalActivity().getResources();       
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(res.getString(R.string.APIBase) + res.getString(R.string.API_PostProfile));
		httppost.setHeader("x-aade-apikey",  res.getString(R.string.APIKey));
		httppost.setHeader("x-aade-udid",  AADEHealth.device_id);
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-type", "application/json");

		// Each path below overwrites this: with the postRegister code, with -1 if that call
		// throws, or with 3 when no network is connected.
		Integer n = 0;

		// only register when a network connection is available
		if (isConnectingToInternet()) {
			try {
				// postRegister catches its own failures inside its try and returns 3, so -1 comes
				// only from an exception raised before that try.
				n = postRegister();
			} 
			catch (Exception e) {
				e.printStackTrace();
				n = -1;
			}
		} 
		else n = 3;

		return n;
	}

	/**
	 * Builds a client with 10-second connect and read timeouts and posts the profile. It returns 2
	 * with unid updated, or 3 after any exception, including a timeout, a reply that is not JSON
	 * or a missing payload. A 3 from here looks the same to the listener as the no-network case.
	 */
	private int postRegister() {

		Resources res = AADEHealth.getGlobalActivity().getResources();       
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(res.getString(R.string.APIBase) + res.getString(R.string.API_PostProfile));
		httppost.setHeader("x-aade-apikey",  res.getString(R.string.APIKey));
		httppost.setHeader("x-aade-udid",  AADEHealth.device_id);
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-type", "application/json");

		TimeZone tz = TimeZone.getDefault();
		Calendar calTz = GregorianCalendar.getInstance(tz);

		JSONObject jsonParam = new JSONObject();
		try {
			// Sent only when positive, so a first registration with unid 0 leaves the key out
			// entirely.
			if (unid > 0) jsonParam.put("unid", unid);
			jsonParam.put("about", about);
			jsonParam.put("diabetesType", diabetesType);
			jsonParam.put("dob", dob);      
			jsonParam.put("email", email);
			jsonParam.put("facebookId", facebookId);
			jsonParam.put("firstName", firstName);
			jsonParam.put("lastName", lastName);     
			jsonParam.put("photoType", photoType);    
			jsonParam.put("profileType", profileType);
			jsonParam.put("visibleBuddy", 1);
			jsonParam.put("AppName", res.getString(R.string.app_name));	
			jsonParam.put("AppVersion", res.getString(R.string.app_version));   
			jsonParam.put("PushBadge", 1 );       
			jsonParam.put("PushSound", 1 );
			jsonParam.put("PushAlert", 1 );
			jsonParam.put("DeviceUuid", AADEHealth.unique_uuid);
			jsonParam.put("DeviceVersion", Build.VERSION.RELEASE);	
			jsonParam.put("DeviceType", 1);
			jsonParam.put("DeviceModel", getDeviceName());	
			jsonParam.put("DeviceName", getDeviceName());			        
			jsonParam.put("DeviceIdentifier", udid);
			jsonParam.put("Development", 1);
			jsonParam.put("Development", 1);

			jsonParam.put("UserSetting", 1);
			jsonParam.put("UserCountry", 0);
			jsonParam.put("UserCustomerId", 0);
			jsonParam.put("UserQualification", 0);
			// The offset is for the current instant with daylight saving included, in
			// milliseconds; a zone five hours behind GMT gives -18000000, sent as -18000 seconds.
			int offset = tz.getOffset(calTz.getTimeInMillis());
			jsonParam.put("TimeZoneSecondsFromGMT", offset / 1000);	     
			jsonParam.put("TimeZoneDescription", tz.getDisplayName());

			// Encoded as UTF-8 so names and about text outside Latin-1 reach the server intact.
			StringEntity se = new StringEntity(jsonParam.toString(), "UTF-8");  
			httppost.setEntity(se);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity ht = response.getEntity();

			BufferedHttpEntity buf = new BufferedHttpEntity(ht);

			InputStream is = buf.getContent();

			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line + "\n");
			}
			String result = total.toString();
			JSONObject jObject = new JSONObject(result);

			// Throws when payload is missing or is not an integer, and the catch turns that into
			// 3.
			unid = jObject.getInt("payload");
		}
		catch(Exception e) {
			e.printStackTrace();  
			return 3;
		}
		return 2;
	}

	/**
	 * Avoids repeating the maker when the model already begins with it: HTC with model HTC One
	 * gives HTC One, while samsung with model SM-G900 gives Samsung SM-G900. The check is
	 * case-sensitive.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Upper-cases only the first character and leaves the rest unchanged; null or empty input
	 * gives an empty string.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 

	/**
	 * Returns true as soon as any network reports CONNECTED. A missing connectivity service or
	 * network list gives false, and doInBackground then returns 3 without sending anything.
	 */
	private boolean isConnectingToInternet(){
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) 
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) 
				for (int i = 0; i < info.length; i++) 
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
		}
		return false;
	}
}
