/*
 * Refreshes karma scores for one profile and its goals in state 3 from the web API, updating both
 * the in-memory objects and the local datasource. doInBackground first requests the profile's
 * karma. It then reuses the same request and client for each goal in state 3, changing only the
 * URI. Each request sits in its own try block, so a failure on one does not stop the rest.
 * onPostExecute always calls the success callback, because doInBackground returns 2 on every path.
 */
package com.soltano.health;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class LoadMyProfileKarmaJSON extends AsyncTask<String, Integer, Integer> {

	private OnResponseListenerMyKarma responder;
	/**
	 * Updated in place, so after the task ends the caller sees the new karma values on this object
	 * and its goals.
	 */
	private Profile_ListItem profile;

	public LoadMyProfileKarmaJSON(Activity context,
			OnResponseListenerMyKarma responder, Profile_ListItem p) {
		this.responder = responder;
		this.profile = p; 
		
	}

	public interface OnResponseListenerMyKarma {
		public void OnResponseListenerMyKarmaSuccess();

		public void OnResponseListenerMyKarmaFailure(String message);
	}

	protected void onPreExecute() {

	}

	protected void onProgressUpdate(Integer... progress) {

	}

	protected void onPostExecute(Integer i) {
		responder.OnResponseListenerMyKarmaSuccess();
	}

	protected Integer doInBackground(String... arg0) {

		Resources res = AADEHealth.getGlobalActivity().getResources();
		HttpGet httpget = new HttpGet(
				res.getString(R.string.APIBase) + res.getString(R.string.API_MyKarma) + profile.getUnid());
		HttpParams httpParameters = new BasicHttpParams();
		httpget.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httpget.setHeader(
				"x-aade-udid",
				AADEHealth.device_id);
		// Two seconds to connect and four seconds per read; these limits apply to every request
		// made later with this client, including the per-goal ones.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
		HttpConnectionParams.setSoTimeout(httpParameters, 4000);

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
			//update the profile karma if it has changed
			if(!jObject.isNull("payload")){
				if(profile.getKarma()!=(jObject.getInt("payload"))){
					profile.setKarma(jObject.getInt("payload"));
					// The datasource receives the payload as text, while the profile object keeps
					// it as an int.
					AADEHealth.datasource.setProfileKarma(jObject.getString("payload"));
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//for each goal in state 3 update the karma
		if(profile.getGoals()!=null){
			for(GoalListItem gi : profile.getGoals()){
				// LoadProfilesJSON gives state 3 to every goal it loads, so all featured goals
				// qualify here.
				if(gi.getState()==3){
	
					try {
						
						// Only the URI changes; the API key and device id headers set above stay
						// on the reused request.
						httpget.setURI(new URI(
								res.getString(R.string.APIBase) + res.getString(R.string.API_MyGoalKarma) + gi.getUnid()));
	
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
						//update the goal karma if it has changed
						if(!jObject.isNull("payload")){
							if(gi.getKarma()!=(jObject.getInt("payload"))){
								gi.setKarma(jObject.getInt("payload"));
								// The goal's karma is saved under its local id, while the request
								// used its unid.
								AADEHealth.datasource.setGoalKarma(gi.getId(), jObject.getString("payload"));
							}
						}
	
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return 2;
	}

}
