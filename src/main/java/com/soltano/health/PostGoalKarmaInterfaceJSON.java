/*
 * Posts karma for a goal to another profile as JSON in the background, with no dialog.
 * doInBackground sends the request, reads the reply to the end without using it, and prints any
 * exception. It returns 2 in every case. onPostExecute then calls the listener's success callback
 * without looking at the result, so the failure callback is never called from this class.
 */
package com.soltano.health;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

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

public class PostGoalKarmaInterfaceJSON extends AsyncTask<String, Integer, Integer> {	
	
    public interface OnResponseListenerPostGoalKarmaInterface {
        void OnResponseListenerPostGoalKarmaInterfaceSuccess();
        void OnResponseListenerPostGoalKarmaInterfaceFailure(String message);
    }

    private OnResponseListenerPostGoalKarmaInterface responder;
    private int goal;
    private int profile;
    
    public PostGoalKarmaInterfaceJSON(Activity context, OnResponseListenerPostGoalKarmaInterface responder, int goal, int profile) {	
        this.responder = responder;
        this.goal = goal;
        this.profile = profile;
        
    }
	
	@Override
    protected void onPostExecute(Integer i) {
		
		// Runs on the UI thread with 2 every time, so success is reported whatever happened during
		// the request.
		responder.OnResponseListenerPostGoalKarmaInterfaceSuccess();
    }

	@Override
	protected void onProgressUpdate(Integer... progress) {}

	@Override
    protected Integer doInBackground(String... params) { 
		
		// Resources come from AADEHealth's global activity, not from the activity passed to the
		// constructor.
		Resources res = AADEHealth.getGlobalActivity().getResources();       
		HttpParams httpParameters = new BasicHttpParams();
		// 2-second connect and 4-second read timeouts bound how long the background thread can
		// block on the server.
		int timeoutConnection = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 4000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
	    HttpPost httppost = new HttpPost(res.getString(R.string.APIBase) + res.getString(R.string.API_PostKarma));
	    httppost.setHeader("x-aade-apikey",  res.getString(R.string.APIKey));
	    httppost.setHeader("x-aade-udid",  AADEHealth.device_id);
	    httppost.setHeader("Accept", "application/json");
	    httppost.setHeader("Content-type", "application/json");
	    
	    try {		        
	        JSONObject jsonParam = new JSONObject();
	        jsonParam.put("aadeProfileIdTo", profile);
	        jsonParam.put("aadeGoalId", goal);		            
	        
	        StringEntity se = new StringEntity(jsonParam.toString());  
	        httppost.setEntity(se);
	      
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity ht = response.getEntity();		        
	        BufferedHttpEntity buf = new BufferedHttpEntity(ht);		        
	        InputStream is = buf.getContent();		        
	        BufferedReader r = new BufferedReader(new InputStreamReader(is));		        
	        StringBuilder total = new StringBuilder();
	        String line;
	        // The body is read to its end but never parsed, so the server's answer has no effect
	        // on the outcome.
	        while ((line = r.readLine()) != null) {
	            total.append(line + "\n");
	        }
		}
	    catch(Exception e) {
	        // Exceptions are only printed; control falls through to return 2.
	        e.printStackTrace();	        
	    }
	    return 2;
	}	
}
