/*
 * Fills the shared information list from a bundled or downloaded JSON array on a background
 * thread, then notifies the listener. doInBackground clears the list, chooses its source from
 * AADEHealth.inUpdate, turns each array element into an Information_ListItem and adds it.
 * onPostExecute then calls onLoadInformationSuccess.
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

public class LoadInformationJSON extends AsyncTask<String, Integer, Integer> {

	private OnResponseListener responder;

	public LoadInformationJSON(Activity context,
			OnResponseListener responder) {
		this.responder = responder;
	}	

	public interface OnResponseListener {
		public void onLoadInformationSuccess();

		public void onLoadInformationFailure(String message);
	}

	protected void onPreExecute() {

	}

	protected void onProgressUpdate(Integer... progress) {

	}

	protected void onPostExecute(Integer i) {
		// doInBackground returns 2 on every path and catches every exception, so this success call
		// also follows a load that stopped partway, with only the earlier items added.
		responder.onLoadInformationSuccess();
	}

	protected Integer doInBackground(String... arg0) {

		AADEHealth.clearInformationItems();
		
		try {
			BufferedReader reader;
			
			// LoadProfilesJSON also reads this flag and clears it after one read, so only the
			// first loader to run after it is set reads the downloaded file; any later one reads
			// the asset.
			if(AADEHealth.inUpdate)
			{		
				FileInputStream is = AADEHealth.getGlobalActivity().openFileInput(AADEHealth.getGlobalActivity().getString(R.string.information_filename));
				
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				
				AADEHealth.inUpdate = false;
			}		
			else
			{
				InputStream jsonFile = AADEHealth.getGlobalActivity().getAssets().open(AADEHealth.getGlobalActivity().getString(R.string.information_filename));
				
				reader = new BufferedReader(new InputStreamReader(jsonFile, "UTF-8"));
				
				AADEHealth.firstRun = false;
			}	
			
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				// Lines are concatenated with no separator, and the whole text is parsed once
				// after the loop.
				sb.append(line);
			}
			reader.close();


			String result = sb.toString();		
			JSONArray json = new JSONArray (result.toString());	

			JSONObject e;
			for(int i=0; i<json.length(); i++){
				e = json.getJSONObject(i);

				Information_ListItem il = new Information_ListItem();
				il.setTitle(e.getString("title"));
				il.setSubtitle(e.getString("subtitle"));
				il.setSubsections(e.getInt("subsections"));
				// The id is the array position as text, so element 3 gets id "3" and its bookmark
				// state comes from the preference key "AADE_INFORMATION_3".
				il.setId(Integer.toString(i));
				
				if(AADEHealth.prefs.getString("AADE_INFORMATION_"+Integer.toString(i),null) != null)
					il.setBookmark(true);
				
				AADEHealth.addInfo(il);

			}		
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 2;
	}

}
