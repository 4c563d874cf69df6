/*
 * Refreshes karma values on featured profiles that the app already holds, using one request to the
 * featured-karma endpoint. doInBackground reads a payload array of entries, each with a profile
 * unid, a karma value and a goals array. For each entry it asks AADEHealth.getFeaturedProfileItem
 * for the profile with that unid and updates the profile and its goals in place. onPostExecute
 * calls the success callback with cprofs whatever doInBackground returned.
 */
package com.soltano.health;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class LoadFeaturedProfileKarmaJSON extends AsyncTask<String, Integer, Integer> {

	private OnResponseListenerFeaturedKarma responder;
	
	private ArrayList<Profile_ListItem> cprofs;
	
	/**
	 * Only the listener is kept; the activity parameter is not stored.
	 */
	public LoadFeaturedProfileKarmaJSON(Activity context, OnResponseListenerFeaturedKarma responder) {	
		this.responder = responder;
	}
	
	public interface OnResponseListenerFeaturedKarma {
		public void OnResponseListenerFeaturedKarmaSuccess(ArrayList<Profile_ListItem> profiles);
		public void OnResponseListenerFeaturedKarmaFailure(String msg);
	}
	
	protected void onPostExecute(Integer i) {          
		responder.OnResponseListenerFeaturedKarmaSuccess(cprofs);
	}

	protected void onPreExecute(){}	

	protected void onProgressUpdate(Integer... progress) {
		
	}
	
    protected Integer doInBackground(String... params) {
    	cprofs = new ArrayList<Profile_ListItem>();
    	
    	Resources res = AADEHealth.getGlobalActivity().getResources();

    	HttpGet httpget = new HttpGet(res.getString(R.string.APIBase)+res.getString(R.string.API_FeaturedKarma));
    	HttpParams httpParameters = new BasicHttpParams();
    	
    	httpget.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
    	httpget.setHeader("x-aade-udid", AADEHealth.device_id);

    	// Connect timeout 2000 ms and read timeout 4000 ms; a timeout is caught below, so the task
    	// still reports success.
    	int timeoutConnection = 2000;
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	int timeoutSocket = 4000;
    	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    	DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
 
        try {

            HttpResponse response = httpclient.execute(httpget);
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
            // Here payload is an array, not an object as in the profile loaders; a missing or
            // wrong-typed payload throws and no profile is updated.
            JSONArray payload = jObject.getJSONArray("payload");
            for(int i = 0; i < payload.length(); i++){
            	JSONObject e = payload.getJSONObject(i);
            	
            	int unid = e.getInt("unid");
            	int karma = e.getInt("karma");
            	JSONArray goals = e.getJSONArray("goals");
            	
            	
            	// Looks the profile up by unid only; an entry whose profile is not found is
            	// skipped.
            	Profile_ListItem p = AADEHealth.getFeaturedProfileItem(unid);
            	
            	if(p != null) {
            		p.setKarma(karma);
            		ArrayList<GoalListItem> pGoals = p.getGoals();
            		// For each existing goal, the response goals are scanned for the same unid,
            		// and the first match sets its karma before the scan stops; goals with no
            		// match keep their old karma. With 3 local goals and 4 response goals this
            		// does at most 12 comparisons.
            		for(int g = 0; g < pGoals.size(); g++) {
            			for(int gx = 0; gx < goals.length(); gx++) {
            				JSONObject intern = goals.getJSONObject(gx);
            				int gunid = intern.getInt("unid");
            				int gkarma = intern.getInt("karma");
            				
            				if(gunid == pGoals.get(g).getId()) {
            					pGoals.get(g).setKarma(gkarma);
            					break;
            				}
            			}
            		}
            		
            	}
            }

        } catch (Exception e) {
            // Any exception stops the loop, but entries processed before it keep their new karma.
            e.printStackTrace();
        }
        // Returns 2 on every path, including after a caught exception.
        return 2;
    }

}
