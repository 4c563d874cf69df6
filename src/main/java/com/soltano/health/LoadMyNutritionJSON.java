/*
 * Fetches the boost list for one profile and goal from the web API on a background thread and
 * hands it to a listener. doInBackground builds a GET with API key and device id headers and reads
 * the whole body. It walks payload.aadeBoostsArray into BoostListItem objects in boostList and
 * returns a status code. onPostExecute maps that code to the success callback or to a failure
 * message. The goal id given to the constructor is passed back with the list, so the caller can
 * tell which goal the list belongs to.
 */
package com.soltano.health;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoadMyNutritionJSON extends AsyncTask<String, Integer, Integer> {

	private OnResponseListenerBoost responder;
	private ProgressDialog dialog;
	/**
	 * A new list is made at the start of each doInBackground, and on success it is handed to the
	 * listener as is.
	 */
	private ArrayList<BoostListItem> boostList;
	private int goalId;
	private int profileId;
	private Activity activity;

	public LoadMyNutritionJSON(Activity context,
			OnResponseListenerBoost responder, int profile, int goal) {
		this.responder = responder;
		this.goalId = goal;
		this.profileId = profile;
		this.activity = context;
	}

	public interface OnResponseListenerBoost {
		public void OnResponseListenerBoostSuccess(ArrayList<BoostListItem> b, int goalId);

		public void OnResponseListenerBoostFailure(String message);
	}

	@Override
	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Integer... progress) {
		dialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Integer i) {
		// Status 2 means the whole array parsed. Status 3 means the host could not be resolved and
		// shows the no-network message. Any other value, such as -1, shows the general error
		// message.
		if(i==2)
			responder.OnResponseListenerBoostSuccess(boostList, goalId);
		else if(i==3)
			responder.OnResponseListenerBoostFailure(activity.getResources()
					.getString(R.string.behaviours_noNetwork));
		else
			responder.OnResponseListenerBoostFailure(activity.getResources()
					.getString(R.string.behaviours_generalError));
	}

	protected Integer doInBackground(String... arg0) {
		
		boostList = new ArrayList<BoostListItem>();
		
		Resources res = AADEHealth.getGlobalActivity().getResources();

		// Profile and goal are appended as path segments, so profile 12 and goal 5 give the
		// API_GetBoosts path followed by "12/5".
		HttpGet httpget = new HttpGet(
				res.getString(R.string.APIBase) + res.getString(R.string.API_GetBoosts) + profileId + "/" + goalId);
		HttpParams httpParameters = new BasicHttpParams();
		httpget.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httpget.setHeader("x-aade-udid",
				AADEHealth.device_id);
		// Connecting and each socket read both give up after 10 seconds; a timeout is not an
		// UnknownHostException, so it reaches the general catch and reports -1.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpResponse response;
		try {

			response = httpclient.execute(httpget);

			HttpEntity ht = response.getEntity();

			BufferedHttpEntity buf = new BufferedHttpEntity(ht);

			InputStream is = buf.getContent();
			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line + "\n");
			}
			String result = sb.toString();

			JSONObject jObject = new JSONObject(result);
			JSONObject payload = jObject.getJSONObject("payload");
			JSONArray json = payload.getJSONArray("aadeBoostsArray");

			for(int i=0; i<json.length(); i++){
				JSONObject boostItem = json.getJSONObject(i);
				BoostListItem boost = new BoostListItem();
				boost.setBoostId(boostItem.getInt("boostid"));
				boost.setBoostLevel(boostItem.getInt("boostlevel"));
				boost.setBoostDate(boostItem.getString("boostdate"));
				boost.setBoostStatus(boostItem.getInt("booststatus"));

				// The poster's details come from a nested aadeProfile object; a missing key there
				// throws and ends the whole load with -1.
				JSONObject e = boostItem.getJSONObject("aadeProfile");

				boost.setId(e.getInt("unid"));
				boost.setAbout(e.getString("about"));
				boost.setDiabetesType(e.getInt("diabetesType"));
				boost.setFirstname(e.getString("firstName"));
				boost.setLastname(e.getString("lastName"));
				boost.setFacebookId(e.getString("facebookId"));
				boost.setPhotoType(e.getInt("photoType"));
				boost.setDOB(e.getString("dob"));
				boost.setProfileType(e.getInt("profileType"));
				boost.setKarma(e.getInt("karma"));
				// Negative ages are stored as 0, so an age of -1 from the server becomes 0, while
				// 34 passes through unchanged.
				boost.setAge(e.getInt("age")<0?0:e.getInt("age"));
				boost.setIsFacebook(e.getInt("isFacebookEnabled"));
				boost.setIsVisible(e.getInt("visibleBuddy"));
				boost.setIsPush(e.getInt("isPushEnabled"));

				boostList.add(boost);
			}

		} catch (UnknownHostException e) {
			// An unresolvable host is reported apart from other errors, so the user sees the
			// no-network message.
			return 3;
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, including one malformed item, ends the load; items parsed before
			// it are not delivered, because the failure callback carries only a message.
			return -1;
		}
		
		return 2;
	}
}
