/*
 * Prepares the database on a background thread: if the shared update flag is set it wipes the
 * tables and clears the flag, applies the version 3 profile columns if that flag is set, then
 * loads the profile into a shared field and tells the listener it succeeded.
 */
package com.soltano.health;

import android.app.Activity;
import android.os.AsyncTask;

public class AADEBuildDb extends AsyncTask<String, Integer, Integer> {
	private OnResponseListenerBuildDb responder;

	public interface OnResponseListenerBuildDb {
		void onDatabaseBuildSuccess();
		void onDatabaseBuildFailure(String msg);
	}

    public AADEBuildDb(Activity context, OnResponseListenerBuildDb rspndr) {
    	responder = rspndr;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Integer result) {
    	responder.onDatabaseBuildSuccess();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

	@Override
	protected Integer doInBackground(String... params) {

		if (AADEHealth.inUpdate) {
			AADEHealth.datasource.wipeTables();
			AADEHealth.inUpdate = false;
		}
			
		
		if (AADEHealth.upToV3) {
	    	AADEHealth.datasource.upgradeToV3();
		}
		
	    // The profile is read last, so it reflects any wipe or upgrade done above.
	    AADEHealth.myProfile = AADEHealth.datasource.getMyProfile();
    	
		return 2;
	}

}
