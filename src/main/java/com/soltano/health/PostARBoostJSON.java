/*
 * Posts an accept or reject decision on a boost to the server in the background while a
 * non-cancelable progress dialog is shown. onPreExecute shows the dialog. doInBackground then
 * sends the profile, goal and boost ids as JSON and turns the outcome into a code. onPostExecute
 * maps that code to the listener's success or failure callback and closes the dialog. The codes
 * are 2 for success, 3 when the host cannot be resolved and -1 for any other failure.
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

public class PostARBoostJSON extends AsyncTask<String, Integer, Integer> {	
	
    /**
     * Called on the UI thread once the request ends; the failure message is a localized string
     * chosen from the result code.
     */
    public interface OnResponseListenerARBoost {
    	void OnResponseListenerARBoostSuccess();
    	void OnResponseListenerARBoostFailure(String message);
    }

    private OnResponseListenerARBoost responder;
    private ProgressDialog dialog;
    private int goal;
    private int profile;
    private int boost;
    private int acceptReject;

    private Activity c;
    
    public PostARBoostJSON(Activity context, OnResponseListenerARBoost responder, int goal, int profile, int boost, int acceptReject) {	
        dialog = new ProgressDialog(context);
        this.responder = responder;
        this.goal = goal;
        this.profile = profile;
        this.boost = boost;
        this.acceptReject = acceptReject;
        c = context;
        
    }
	
	@Override
    protected void onPostExecute(Integer i) {
		// 2 means success and 3 shows the no-network text; the only other value doInBackground
		// returns is -1, which shows the general error text.
		if (i == 2)
			responder.OnResponseListenerARBoostSuccess();
		else if (i == 3)
			responder.OnResponseListenerARBoostFailure(c.getResources().getString(R.string.behaviours_noNetwork));
		else 
			responder.OnResponseListenerARBoostFailure(c.getResources().getString(R.string.behaviours_generalError));
        // The dialog is closed only after the callback has run.
        dialog.cancel();
    }

	@Override
    protected void onPreExecute() {		
        dialog.setMessage(c.getResources().getString(R.string.server_commDialog));
        dialog.setCancelable(false);
        dialog.show();
    }

	@Override
	protected void onProgressUpdate(Integer... progress) {}

	@Override
    protected Integer doInBackground(String... params) { 
		
		Resources res = AADEHealth.getGlobalActivity().getResources();       
		HttpParams httpParameters = new BasicHttpParams();
		// Connection attempts give up after 2 seconds and reads after 4 seconds of silence; either
		// timeout lands in the generic catch and yields -1.
		int timeoutConnection = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 4000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
	    HttpPost httppost;
	    
	    // 0 accepts the boost, anything else rejects it
	    if (acceptReject == 0)
	    	httppost = new HttpPost(res.getString(R.string.APIBase) + res.getString(R.string.API_AcceptBoost));
	    else
	    	httppost = new HttpPost(res.getString(R.string.APIBase) + res.getString(R.string.API_RejectBoost));
	    httppost.setHeader("x-aade-apikey",  res.getString(R.string.APIKey));
	    httppost.setHeader("x-aade-udid",  AADEHealth.device_id);
	    httppost.setHeader("Accept", "application/json");
	    httppost.setHeader("Content-type", "application/json");
	    
	    try {	        
	        JSONObject jsonParam = new JSONObject();
	        jsonParam.put("aadeProfileId", profile);
	        jsonParam.put("aadeGoalId", goal);
	        jsonParam.put("boostId", boost);
	        
	        StringEntity se = new StringEntity(jsonParam.toString());   
	        httppost.setEntity(se);
	          
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity ht = response.getEntity();
	        
	        // Buffers the whole reply body in memory so it can be read line by line below.
	        BufferedHttpEntity buf = new BufferedHttpEntity(ht);
	        
	        InputStream is = buf.getContent();
	        
	        BufferedReader r = new BufferedReader(new InputStreamReader(is));
	        
	        // An error status, or a positive errorCode in the body, is a failure.
	        StringBuilder total = new StringBuilder();
	        String line;
	        while ((line = r.readLine()) != null) {
	            total.append(line + "\n");
	        }
	        // The status is checked first, so the body is parsed only for a 200 reply; a body that
	        // is not JSON or has no errorCode throws and also ends as -1.
	        if (response.getStatusLine().getStatusCode() != 200
	                || new JSONObject(total.toString()).getInt("errorCode") > 0)
	            return -1;

		}
	    catch (UnknownHostException e)
	    {
	    	// This catch must come before the general one because it is an Exception subclass; a
	    	// host name that cannot be resolved, as happens when offline, is reported as 3.
	    	return 3;
	    }
	    catch(Exception e) {
	        e.printStackTrace();	        
	        return -1;
	    }
	    // Reached only when the request completed, the status was 200 and errorCode was zero or
	    // negative.
	    return 2;
	}	
}
