/*
 * Posts one goal, with its reminder and check-ins, as JSON to the app server on a background
 * thread while a non-cancelable progress dialog is shown. Afterwards it reports the outcome to the
 * listener on the UI thread. The constructor stores the profile id in unid, which is sent as
 * aadeProfileId and then replaced by the server's integer payload if one comes back.
 * doInBackground returns 2 on success and 1 after any exception, and onPostExecute chooses the
 * callback from that number before cancelling the dialog.
 */
package com.soltano.health;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoalInterfaceJSON extends AsyncTask<String, Integer, Integer> {

	private OnResponseListenerGoalInterface responder;
	private ProgressDialog dialog;
	/**
	 * Holds the profile id until the server's payload overwrites it; its final value is what the
	 * success callback receives.
	 */
	private int unid = 0;
	private String eMessage;
	private boolean shareNotes = true;
	private GoalListItem g;
	private Activity c;
	/**
	 * Sent as the goal's state. It also sets the failure wording: 0 reads as unsharing, and any
	 * other value as sharing.
	 */
	private int shareState;

	public interface OnResponseListenerGoalInterface {
		void OnResponseListenerGoalInterfaceSuccess(int unid, int shareState);

		void OnResponseListenerGoalInterfaceFailure(String errorMessage);
	}

	//Constructor for new Goal post;
	public GoalInterfaceJSON(Activity context, OnResponseListenerGoalInterface responder, int profileId, GoalListItem g,
			boolean shareNotes, int shareState) {
		this.dialog = new ProgressDialog(context);
		this.responder = responder;
		this.unid = profileId;
		this.g = g;
		this.shareNotes = shareNotes;
		this.shareState = shareState;
		this.c = context;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// 2 means the request and parsing finished; any other value takes the failure path with
		// eMessage.
		if (result == 2) {
			responder.OnResponseListenerGoalInterfaceSuccess(unid, shareState);
		} else {
			responder.OnResponseListenerGoalInterfaceFailure(eMessage);
		}

		dialog.cancel();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onPreExecute() {
		dialog.setMessage(c.getResources().getString(R.string.server_commDialog));
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The endpoint, API key and resources come from the global activity, not from the Activity
		// given to the constructor.
		Resources res = AADEHealth.getGlobalActivity().getResources();
		HttpParams httpParameters = new BasicHttpParams();
		// Connection setup and each wait for data are limited to 10000 ms, ten seconds, each.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(res.getString(R.string.APIBase) + res.getString(R.string.API_PostGoal));
		httppost.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httppost.setHeader("x-aade-udid", AADEHealth.device_id);
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-type", "application/json");

		// Construct data
		try {

			JSONObject jsonParams = new JSONObject();
			JSONObject aadeGoal = new JSONObject();
			JSONObject reminder = new JSONObject();
			JSONArray checkins = new JSONArray();

			jsonParams.put("aadeProfileId", unid);

			// A local id above 0 marks an existing goal, so its server unid is sent; a goal with
			// id 0 is posted without one.
			if (g.getId() > 0) {// existing goal
				aadeGoal.put("unid", g.getUnid());
			}
			aadeGoal.put("accomplish", g.getAccomplish());
			aadeGoal.put("barriers", g.getBarriers());
			aadeGoal.put("goalKarma", g.getKarma());
			aadeGoal.put("name", g.getName());
			aadeGoal.put("type", g.getType());
			// The reminder must be set; a null one throws here and the task ends in failure.
			ReminderListItem rl = g.getReminder();
			reminder.put("alert", rl.getAlert());
			reminder.put("reminderTime", AADEUtil.convertDateForServer(rl.getReminderTime()));
			reminder.put("repeat", rl.getRepeat());
			aadeGoal.put("reminder", reminder);
			aadeGoal.put("state", shareState);
			jsonParams.put("aadeGoal", aadeGoal);

			ArrayList<CheckInListItem> ci = g.getCheckIns();
			JSONObject checkin;
			// Missing or empty check-ins still produce an empty aadeCheckinArray.
			if (ci != null && ci.size() > 0) {
				for (int c = 0; c < ci.size(); c++) {
					checkin = new JSONObject();
					checkin.put("checkinTime", AADEUtil.convertDateForServer(ci.get(c).getCheckInTime()));
					checkin.put("level", ci.get(c).getLevel());
					// When shareNotes is false, the note is left out of every check-in.
					if (shareNotes) {
						checkin.put("note", ci.get(c).getNote());
					}
					checkins.put(checkin);
				}
			}
			jsonParams.put("aadeCheckinArray", checkins);

			StringEntity se = new StringEntity(jsonParams.toString(), "UTF-8");
			Log.v("post going GOAL", jsonParams.toString());
			httppost.setEntity(se);
			HttpResponse response = httpclient.execute(httppost);

			// get response content and convert it to json string
			HttpEntity ht = response.getEntity();

			BufferedHttpEntity buf = new BufferedHttpEntity(ht);

			InputStream is = buf.getContent();

			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line + "\n");
				Log.v("line of json", "" + line);
			}

			// The body is rebuilt line by line. A body that is not a JSON object throws below and
			// ends in failure, even though the request reached the server.
			String result = sb.toString();
			// convert string to json
			JSONObject jObject = new JSONObject(result);// get payload

			// Without a payload, the profile id stays in unid and is passed to the success
			// callback unchanged.
			if (jObject != null && !jObject.isNull("payload")) {
				unid = jObject.getInt("payload");
				Log.v("Going to return ...", "" + unid);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if(shareState == 0){
				eMessage = " Your goal has not been unshared; please try again later.";
			}else{
				eMessage = " Your goal has not been shared; please try again later.";
			}
			return 1;
		} finally {
			// Runs on both outcomes, so the client's connections are released either way.
			httpclient.getConnectionManager().shutdown();
		}
		return 2;
	}

}
