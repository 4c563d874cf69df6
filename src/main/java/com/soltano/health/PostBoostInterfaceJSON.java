/*
 * Sends a boost from one profile to another for a goal as a JSON POST in the background, showing a
 * non-cancelable progress dialog meanwhile. doInBackground returns -1 when the request fails or
 * the reply's errorCode is positive, and 2 otherwise. onPostExecute turns -1 into a failure
 * callback with an empty message and any other value into success, then closes the dialog. The
 * HTTP status code is not consulted, so the outcome rests on the errorCode field of the body.
 */
package com.soltano.health;

import android.app.ProgressDialog;
import android.content.Context;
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

public class PostBoostInterfaceJSON extends AsyncTask<String, Integer, Integer> {	
	
    /**
     * Callbacks run on the UI thread after the request ends; in this class the failure argument is
     * always an empty string.
     */
    public interface OnResponseListenerPostBoostInterface {
        void OnResponseListenerPostBoostInterfaceSuccess();
        void OnResponseListenerPostBoostInterfaceFailure(String error);
    }

    private OnResponseListenerPostBoostInterface responder;
    private ProgressDialog dialog;
    private Context c;
    private int goal;
    private int fromProfile;
    private int toProfile;
    private int boost;
    
    public PostBoostInterfaceJSON(Context context, OnResponseListenerPostBoostInterface responder, int goal, int fromProfile, int toProfile, int boost) {	
        this.responder = responder;
        this.c = context;
        this.goal = goal;
        dialog = new ProgressDialog(context);
        this.fromProfile = fromProfile;
        this.toProfile = toProfile;
        this.boost = boost;
    }
	
    @Override
    protected void onPreExecute() {		
        dialog.setMessage(c.getResources().getString(R.string.server_commDialog));
        dialog.setCancelable(false);
        dialog.show();
    }

	@Override
    protected void onPostExecute(Integer i) {
		if (i == -1)
			responder.OnResponseListenerPostBoostInterfaceFailure("");
		else
			responder.OnResponseListenerPostBoostInterfaceSuccess();
		
        // The dialog is closed after the listener has been told the outcome.
        dialog.cancel();
    }

	@Override
	protected void onProgressUpdate(Integer... progress) {}

	@Override
    protected Integer doInBackground(String... params) { 
		
		Resources res = AADEHealth.getGlobalActivity().getResources();       
		HttpParams httpParameters = new BasicHttpParams();
		// 2-second connect and 4-second read timeouts; hitting either one throws into the catch
		// below and gives -1.
		int timeoutConnection = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 4000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
	    HttpPost httppost = new HttpPost(res.getString(R.string.APIBase) + res.getString(R.string.API_PostBoost));
	    httppost.setHeader("x-aade-apikey",  res.getString(R.string.APIKey));
	    httppost.setHeader("x-aade-udid",  AADEHealth.device_id);
	    httppost.setHeader("Accept", "application/json");
	    httppost.setHeader("Content-type", "application/json");
	    
	    try {	        
	        JSONObject jsonParam = new JSONObject();
	        jsonParam.put("aadeProfileId", fromProfile);
	        jsonParam.put("aadeProfileTo", toProfile);
	        jsonParam.put("aadeGoalId", goal);
	        jsonParam.put("aadeBoostLevel", boost);
	        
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
	        while ((line = r.readLine()) != null) {
	            total.append(line + "\n");
	        }
	        String result = total.toString();
			// A body that is not JSON, or that lacks errorCode, throws here and ends as -1 through
			// the catch.
			JSONObject jObject = new JSONObject(result);
			
			int error = jObject.getInt("errorCode");
			// A zero or negative errorCode counts as success; for example {"errorCode":0} returns
			// 2 and {"errorCode":5} returns -1.
			if (error > 0)
				return -1;
			
		}
	    catch(Exception e) {
	        e.printStackTrace();
	        return -1;
	    }
	    return 2;
	}	
}
