/*
 * Fetches one community profile with its goals from the web API on a background thread and hands
 * it to a listener on the UI thread. The constructor stores the listener, a context and the
 * profile id. doInBackground builds the request URL from string resources, reads the whole
 * response, maps the JSON onto a Profile_ListItem with GoalListItem, CheckInListItem and
 * ReminderListItem children, and returns a status code. onPostExecute turns that code into either
 * the success callback with the built profile or a failure callback with a localized message.
 */
package com.soltano.health;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCommunityProfileJSON extends AsyncTask<String, Integer, Integer> {

	private OnResponseListenerCommunityProfile responder;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute; AsyncTask makes
	 * those writes visible there. After a failure it may be partly filled, but it is not passed
	 * on.
	 */
	private Profile_ListItem profile;
	/**
	 * Used only to look up the error strings; the request reads its resources from
	 * AADEHealth.getGlobalActivity() instead.
	 */
	private Context c; 
	private int profileId = 0;

	public LoadCommunityProfileJSON(Context c, OnResponseListenerCommunityProfile responder, int profileId) {	
		this.responder = responder;
		this.c = c;
		this.profileId = profileId;
	}
	
	public interface OnResponseListenerCommunityProfile {
		public void onLoadCommunityProfileSuccess(Profile_ListItem profile);
		public void onLoadCommunityProfileFailure(String msg);
	}

	// 2 = success, 3 = host unreachable, anything else = general error
	protected void onPostExecute(Integer i) {          
		// Example: if the API host name cannot be resolved, doInBackground returns 3 and the
		// listener gets the no-network text; a timeout or malformed JSON gives -1 and the general
		// error text.
		if(i == 2) {responder.onLoadCommunityProfileSuccess(profile);} 						
		else if (i == 3) {responder.onLoadCommunityProfileFailure(c.getResources().getString(R.string.behaviours_noNetwork));}
		else {responder.onLoadCommunityProfileFailure(c.getResources().getString(R.string.behaviours_generalError));}	
	}

	protected void onPreExecute(){}

	protected void onProgressUpdate(Integer... progress) {}

	protected Integer doInBackground(String... params) {
		profile = new Profile_ListItem();
		
		Resources res = AADEHealth.getGlobalActivity().getResources();

		// With profileId 42 this is the APIBase string, then the API_PostProfile string, then
		// "/42".
		HttpGet httpget = new HttpGet(res.getString(R.string.APIBase)+res.getString(R.string.API_PostProfile)+"/" + profileId);
		HttpParams httpParameters = new BasicHttpParams();

		// Every request carries the API key string resource and the device id as custom headers.
		httpget.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httpget.setHeader("x-aade-udid", AADEHealth.device_id);

		// Both the connect timeout and the read timeout are 4000 ms; either expiring throws into
		// the generic catch and yields -1.
		int timeoutConnection = 4000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		int timeoutSocket = 4000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {			
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity ht = response.getEntity();

			// Buffers the whole body so it can be read in full after the connection is released.
			BufferedHttpEntity buf = new BufferedHttpEntity(ht);

			InputStream is = buf.getContent();

			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				// readLine strips line endings, so each line is rejoined with "\n"; JSON parsing
				// does not depend on the exact line breaks.
				sb.append(line + "\n");
			}

			String result = sb.toString();

			// The body must be an object with payload.aadeProfile and payload.aadeGoalArray; a
			// missing required key or wrong type throws JSONException and the task returns -1.
			JSONObject jObject = new JSONObject(result);
			JSONObject payload = jObject.getJSONObject("payload");
			JSONObject e = payload.getJSONObject("aadeProfile");

			profile.setId(e.getInt("unid"));
			profile.setAbout(e.getString("about"));
			profile.setDiabetesType(e.getInt("diabetesType"));
			profile.setFirstname(e.getString("firstName"));
			profile.setLastname(e.getString("lastName"));
			profile.setFacebookId(e.getString("facebookId"));
			profile.setPhotoType(e.getInt("photoType"));
			profile.setDOB(e.getString("dob"));
			
			// The profile type is fixed at 2 here rather than read from the JSON.
			profile.setProfileType(2);
			
			profile.setKarma(e.getInt("karma"));
			// A negative age is stored as 0, for example -1 becomes 0, while 35 stays 35.
			profile.setAge(e.getInt("age") < 0 ? 0 : e.getInt("age"));

			profile.setIsFacebook(e.getInt("isFacebookEnabled"));
			profile.setIsVisible(e.getInt("visibleBuddy"));
			profile.setIsPush(e.getInt("isPushEnabled"));

			JSONArray json = payload.getJSONArray("aadeGoalArray");
			for(int i = 0; i < json.length(); i++){								

				JSONObject z = json.getJSONObject(i);
				GoalListItem goal = new GoalListItem();

				goal.setId(z.getInt("unid"));
				goal.setProfile(z.getInt("profile"));
				goal.setType(z.getInt("type"));
				goal.setKarma(z.getInt("goalKarma"));
				goal.setName(z.getString("name"));
				goal.setAccomplish(z.getString("accomplish"));
				goal.setBarriers(z.getString("barriers"));
				goal.setLevel(z.getInt("level"));
				goal.setState(z.getInt("state"));

				// Check-ins are optional: if "checkins" is absent or an entry is malformed, the
				// exception is swallowed and the goal keeps only the check-ins parsed before the
				// failure.
				try{
					JSONArray ci = z.getJSONArray("checkins");
					if(ci != null) {													
						for(int c = 0; c < ci.length(); c++){								
							JSONObject checkin = ci.getJSONObject(c);
							CheckInListItem checkinObject = new CheckInListItem();
							checkinObject.setId(checkin.getInt("unid"));
							checkinObject.setGoal(checkin.getInt("goal"));
							checkinObject.setCheckInTime(checkin.getString("checkinTime"));
							checkinObject.setLevel(checkin.getInt("level"));
							checkinObject.setNote(checkin.getString("note"));
							goal.addCheckIn(checkinObject);
						}
					}
				}catch (Exception exep){ }

				// Only JSONException is caught, so a goal without a "reminder" object is kept with
				// no reminder.
				try {

					JSONObject reminder = z.getJSONObject("reminder");
					ReminderListItem reminderObject = new ReminderListItem();
					reminderObject.setGoal(reminder.getInt("goal"));
					reminderObject.setRepeat(reminder.getInt("repeat"));
					reminderObject.setReminderTime(reminder.getString("reminderTime"));
					reminderObject.setAlert(reminder.getString("alert"));
					goal.setReminder(reminderObject);
				} catch (JSONException exep){ }

				if (profile != null && goal != null){
					// Goals are added in the same order as aadeGoalArray.
					profile.addGoal(goal);
				}
			}                           
			// The finally block still runs before this value reaches onPostExecute.
			return 2;
		}catch (UnknownHostException e) {
			return 3;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on every path, so the client's connection manager is shut down once per run.
			httpclient.getConnectionManager().shutdown();
		}
		return -1;
	}
}
