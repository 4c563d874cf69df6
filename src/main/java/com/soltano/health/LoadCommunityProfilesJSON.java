/*
 * Loads one page of community profiles and their goals for a given behaviour type and level on a
 * background thread, then reports to a listener on the UI thread. The constructor fixes the type,
 * level and the start and end bounds that go into the request path. doInBackground first parses
 * every profile into cprofs, then parses each goal and attaches it to the profile that
 * AADEHealth.getFeaturedProfileItem returns for that goal's profile id from cprofs. onPostExecute
 * maps the returned code to the success callback, which also echoes back the level, or to a
 * failure message.
 */
package com.soltano.health;

import android.app.ProgressDialog;
import android.content.Context;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCommunityProfilesJSON extends AsyncTask<String, Integer, Integer> {

	private OnResponseListenerCommunityProfiles responder;
	/**
	 * Holds the constructor's profile argument; it is used both in the request path and as the
	 * level handed back on success.
	 */
	private int progress;
	private int behaviourType;
	private Context c; 

	/**
	 * Filled in doInBackground and read in onPostExecute; only passed on when the code is 2.
	 */
	private ArrayList<Profile_ListItem> cprofs;
	private int max = 1000;
	private int start = 1;
	private int end = 1;

	
	private ProgressDialog dialog;

	public LoadCommunityProfilesJSON(Context c, OnResponseListenerCommunityProfiles responder, int type, int profile, int start, int end) {	
		this.responder = responder;
		this.behaviourType = type;
		this.progress = profile;
		this.c = c;
		this.start = start;
		this.end = end;
	}
	
	public interface OnResponseListenerCommunityProfiles {
		public void onLoadCommunityProfilesSuccess(ArrayList<Profile_ListItem> profiles, int level);
		public void onLoadCommunityProfilesFailure(String msg);
	}

	// 2 = success, 3 = host unreachable, anything else = general error
	protected void onPostExecute(Integer i) {                                
		// Code 2 delivers cprofs with the level that was requested; 3 means the host could not be
		// resolved; other values, such as -1 from a timeout or bad JSON, give the general error.
		if(i == 2) {responder.onLoadCommunityProfilesSuccess(cprofs, progress);} 						
		else if (i == 3) {responder.onLoadCommunityProfilesFailure(c.getResources().getString(R.string.behaviours_noNetwork));}
		else {responder.onLoadCommunityProfilesFailure(c.getResources().getString(R.string.behaviours_generalError));}	
	}

	protected void onPreExecute(){
	}	

	protected void onProgressUpdate(Integer... progress) {
		dialog.setProgress(progress[0]);
	}

	protected Integer doInBackground(String... params) {
		cprofs = new ArrayList<Profile_ListItem>();

		Resources res = AADEHealth.getGlobalActivity().getResources();

		// Example: type 3, level 1, start 1 and end 20 give the APIBase string followed by
		// "goals/3/1/0/1/20".
		HttpGet httpget = new HttpGet(res.getString(R.string.APIBase)+"goals/"+behaviourType+"/"+progress+"/0/"+start+"/"+end);
		HttpParams httpParameters = new BasicHttpParams();

		httpget.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httpget.setHeader("x-aade-udid", AADEHealth.device_id);

		// Connect and read timeouts are both 10000 ms, longer than the single-profile loader's
		// 4000 ms.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity ht = response.getEntity();

			// Buffers the entire response so it can be read in full after the connection is
			// released.
			BufferedHttpEntity buf = new BufferedHttpEntity(ht);

			InputStream is = buf.getContent();

			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line + "\n");
			}

			String result = sb.toString();

			// The body must be an object whose payload holds both aadeProfileArray and
			// aadeGoalArray; a missing required key throws JSONException and the task returns -1.
			JSONObject jObject = new JSONObject(result);
			JSONObject payload = jObject.getJSONObject("payload");
			JSONArray json = payload.getJSONArray("aadeProfileArray");
			for(int i = 0; i < json.length(); i++){

				JSONObject e = json.getJSONObject(i);
				Profile_ListItem p = new Profile_ListItem();

				p.setId(e.getInt("unid"));
				p.setAbout(e.getString("about"));
				p.setDiabetesType(e.getInt("diabetesType"));
				p.setFirstname(e.getString("firstName"));
				p.setLastname(e.getString("lastName"));
				p.setFacebookId(e.getString("facebookId"));
				p.setPhotoType(e.getInt("photoType"));
				p.setDOB(e.getString("dob"));
				
				// Unlike the single-profile loader, the profile type comes from the JSON for each
				// entry.
				p.setProfileType(e.getInt("profileType"));
				
				p.setKarma(e.getInt("karma"));
				// A negative age is stored as 0, so -5 becomes 0.
				p.setAge(e.getInt("age") < 0 ? 0 : e.getInt("age"));

				p.setIsFacebook(e.getInt("isFacebookEnabled"));
				p.setIsVisible(e.getInt("visibleBuddy"));
				p.setIsPush(e.getInt("isPushEnabled"));

				cprofs.add(p);
			}                           

			//Goal Fetch

			json = payload.getJSONArray("aadeGoalArray");
			for(int i = 0; i < json.length(); i++){

				JSONObject e = json.getJSONObject(i);
				GoalListItem goal = new GoalListItem();

				goal.setId(e.getInt("unid"));
				goal.setProfile(e.getInt("profile"));
				goal.setType(e.getInt("type"));
				goal.setKarma(e.getInt("goalKarma"));
				goal.setName(e.getString("name"));
				goal.setAccomplish(e.getString("accomplish"));
				goal.setBarriers(e.getString("barriers"));
				goal.setLevel(e.getInt("level"));
				goal.setState(e.getInt("state"));



				// A missing or malformed "checkins" array is ignored; check-ins parsed before the
				// failure stay on the goal.
				try{
					JSONArray ci = e.getJSONArray("checkins");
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

				// A missing "reminder" raises JSONException, which is caught, so the goal is kept
				// with no reminder.
				try {

					JSONObject reminder = e.getJSONObject("reminder");
					ReminderListItem reminderObject = new ReminderListItem();
					reminderObject.setGoal(reminder.getInt("goal"));
					reminderObject.setRepeat(reminder.getInt("repeat"));
					reminderObject.setReminderTime(reminder.getString("reminderTime"));
					reminderObject.setAlert(reminder.getString("alert"));
					goal.setReminder(reminderObject);
				} catch (JSONException exep){ }


				// The lookup gets cprofs and the goal's profile id; if it returns null, the goal
				// is dropped and appears nowhere in the result.
				Profile_ListItem parent = AADEHealth.getFeaturedProfileItem(cprofs, goal.getProfile());

				if (parent != null){
					parent.addGoal(goal);
				}
			}                                
			return 2;
		}catch (UnknownHostException e) {
			return 3;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			// Shuts down the connection manager on every path, including the early returns above.
			httpclient.getConnectionManager().shutdown();
		}
		return -1;
	}
}
