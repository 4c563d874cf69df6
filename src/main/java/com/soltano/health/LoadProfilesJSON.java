/*
 * Loads featured profiles and their goals from JSON into the shared featured-profile list on a
 * background thread. It reads the downloaded file when AADEHealth.inUpdate is set and the bundled
 * Behaviours/featured.json otherwise. Profiles from payload.aadeProfileArray are added first. Each
 * entry of payload.aadeGoalArray is then built with its check-ins and reminder and attached to the
 * profile named by its profile field. onPostExecute reports success for status 2 and the general
 * error message for any other status.
 */
package com.soltano.health;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadProfilesJSON extends AsyncTask<String, Integer, Integer> {

	private OnResponseListenerProfiles responder;

	public LoadProfilesJSON(Activity context,
			OnResponseListenerProfiles responder) {
		this.responder = responder;
	}	

	public interface OnResponseListenerProfiles {
		public void onLoadProfilesSuccess();

		public void onLoadProfilesFailure(String message);
	}

	protected void onPreExecute() {

	}

	protected void onProgressUpdate(Integer... progress) {

	}

	protected void onPostExecute(Integer i) {
		if (i == 2) responder.onLoadProfilesSuccess();
		else responder.onLoadProfilesFailure(AADEHealth.getGlobalActivity().getString(R.string.behaviours_generalError));
	}

	protected Integer doInBackground(String... arg0) {

		// Cleared first so reloads replace the list; an error is reported as a failure and leaves
		// only what was added before it.
		AADEHealth.clearFeaturedProfileItems();
		
		try {
			BufferedReader reader;
			
			if(AADEHealth.inUpdate)
			{		
				// The downloaded copy is read from app-private storage. Reading it clears
				// inUpdate, so a later load reads the bundled asset unless the flag is set again.
				FileInputStream is = AADEHealth.getGlobalActivity().openFileInput(AADEHealth.getGlobalActivity().getString(R.string.behaviours_filename));
				
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				
				AADEHealth.inUpdate = false;
			}		
			else
			{
				InputStream jsonFile = AADEHealth.getGlobalActivity().getAssets().open("Behaviours/featured.json");
				
				reader = new BufferedReader(new InputStreamReader(jsonFile, "UTF-8"));
				
				// Only this asset branch clears firstRun; reading the downloaded file leaves it as
				// it was.
				AADEHealth.firstRun = false;
			}	
			
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();


			String result = sb.toString();
			JSONObject jObject = new JSONObject(result);
			JSONObject payload = jObject.getJSONObject("payload");
			
			//main profile array
			
			JSONArray json = payload.getJSONArray("aadeProfileArray");
			
			for(int i=0; i<json.length(); i++){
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
				p.setProfileType(e.getInt("profileType"));
				p.setKarma(e.getInt("karma"));
				// Unlike in the boost loader, a negative age is kept as given.
				p.setAge(e.getInt("age"));
				
				AADEHealth.addFeaturedProfile(p);
				
			}
			
			//now go through main goal array
			json = payload.getJSONArray("aadeGoalArray");
			
			// Goals are read only after every profile has been added, because each goal is
			// attached by looking up its parent in the list just filled.
			for(int i=0; i<json.length(); i++){
				JSONObject e = json.getJSONObject(i);
				GoalListItem goal = new GoalListItem();
				goal.setId(e.getInt("unid"));
				goal.setProfile(e.getInt("profile"));
				goal.setType(e.getInt("type"));
				goal.setKarma(e.getInt("goalKarma"));
				goal.setName(e.getString("name"));
				goal.setAccomplish(e.getString("accomplish"));
				goal.setBarriers(e.getString("barriers"));
				// Every loaded goal is given state 3, which is the state LoadMyProfileKarmaJSON
				// selects when refreshing goal karma.
				goal.setState(3);
				
				// Each goal must carry a checkins array and a reminder object; if either is
				// absent, parsing throws and the load ends with -1, keeping the profiles and goals
				// added so far.
				JSONArray ci =  e.getJSONArray("checkins");
				
				for (int c=0; c<ci.length(); c++){
					JSONObject checkin = ci.getJSONObject(c);
					CheckInListItem checkinObject = new CheckInListItem();
					checkinObject.setId(checkin.getInt("unid"));
					checkinObject.setGoal(checkin.getInt("goal"));
					checkinObject.setCheckInTime(checkin.getString("checkinTime"));
					checkinObject.setLevel(checkin.getInt("level"));
					checkinObject.setNote(checkin.getString("note"));
					goal.addCheckIn(checkinObject);
				}
				
				JSONObject reminder = e.getJSONObject("reminder");
				ReminderListItem reminderObject = new ReminderListItem();
				reminderObject.setGoal(reminder.getInt("goal"));
				reminderObject.setRepeat(reminder.getInt("repeat"));
				reminderObject.setReminderTime(reminder.getString("reminderTime"));
				reminderObject.setAlert(reminder.getString("alert"));
				goal.setReminder(reminderObject);
				
				Profile_ListItem parent = AADEHealth.getFeaturedProfileItem(goal.getProfile());
				// A goal whose profile is not in the featured list is dropped without an error.
				if(parent!=null)
					parent.addGoal(goal);
				
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			// Returning -1 makes onPostExecute call the failure callback with the general error
			// message.
			return -1;
		}
				
		return 2;
		
	}

}
