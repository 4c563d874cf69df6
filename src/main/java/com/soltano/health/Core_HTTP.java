/*
 * Runs one HTTP request on an AsyncTask background thread and reports the outcome on the UI thread
 * through HTTPResponder. doInBackground sends a GET when the body string is empty and a POST with
 * a UTF-8 body otherwise. It adds either the app's API headers (version, key, device id, profile
 * token) or the Nutritionix key headers, reads the whole response into dataOut and keeps the
 * status code. onPostExecute then calls Success only for result 1 and Failure otherwise. Nothing
 * is sent unless AADEHealth.myProfile is set.
 */
package com.soltano.health;

import android.app.Activity;
import android.app.ProgressDialog;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//HTTP convenience class
public class Core_HTTP extends AsyncTask<String, Integer, Integer> {

	/**
	 * Both callbacks get the response text (empty if none was read), the HTTP status and the task
	 * result as requestCode: 1 for a response, 2 for status 403, 3 for an unknown host, -1 for any
	 * other failure.
	 */
	public interface HTTPResponder {
		public void Failure(String data, int code, int requestCode);
		public void Success(String data, int code, int requestCode);
	}

	/**
	 * Request body; the empty default selects GET in doInBackground.
	 */
	private String data = "";
	private String dataOut = "";
	private String url;
	private boolean nutritionix = false;
	private Context context;
	private HTTPResponder responder;
	private int responseCode;
	private ProgressDialog dialog;
	private Activity activity;

	/**
	 * Connect and socket-read timeouts in milliseconds, 10 seconds each.
	 */
	private int timeOut = 10000;
	private int socketTimeOut = 10000;

	public Core_HTTP(Context _context, HTTPResponder _responder, String _url,
			String _params,  boolean _nutritionix) {
		context = _context;
		responder = _responder;
		data = _params;
		url = _url;
		nutritionix = _nutritionix;
	}

	/**
	 * Leaves data empty, so a task built this way always sends a GET.
	 */
	public Core_HTTP(Context _context, HTTPResponder _responder, String _url,  boolean _nutritionix) {
		context = _context;
		responder = _responder;
		url = _url;
		nutritionix = _nutritionix;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Integer result) {
		// A 403 (result 2) reaches Failure even though its body was read into dataOut.
		if (result == 1)
			responder.Success(dataOut, responseCode, result);
		else
			responder.Failure(dataOut, responseCode, result);

	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer result = -1;

		// The token header below needs the profile, so without one the task fails with -1 and sets
		// responseCode to -1 without sending anything.
		if (AADEHealth.myProfile == null) {
			responseCode = -1;
			return -1;
		}

		// Header values come from the global activity's resources, not from the context passed in.
		Resources res = AADEHealth.getGlobalActivity().getResources();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeOut);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		if (data.equals("")) {
			// GET
			HttpGet http = new HttpGet(url);

			if (!nutritionix) {
				// Set HTTP headers
				http.setHeader("x-aade-api", res.getString(R.string.APIVersion));
				http.setHeader("x-aade-apikey",	res.getString(R.string.APIKey));
				http.setHeader("x-aade-udid", AADEHealth.device_id);
				http.setHeader("x-aade-token",	AADEHealth.myProfile.getToken());
			} else {
				http.setHeader("x-app-key", res.getString(R.string.Nutritionix_AppKey));
				http.setHeader("x-app-id", res.getString(R.string.Nutritionix_AppId));
			}

			http.setHeader("Accept", "application/json");
			http.setHeader("Content-type", "application/json");
			try {
				HttpResponse response = httpclient.execute(http);				
				HttpEntity ht = response.getEntity();

				BufferedHttpEntity buf = new BufferedHttpEntity(ht);

				InputStream is = buf.getContent();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops line endings and each line gets "\n" back, so "a\r\nb" becomes
				// "a\nb\n".
				while ((line = r.readLine()) != null) {				
					sb.append(line + "\n");
				}

				dataOut = sb.toString();

				responseCode = response.getStatusLine().getStatusCode();
				// Only 403 maps to 2; every other status, such as 404 or 500, maps to 1, so
				// Success callers must check the code.
				return responseCode==403?2:1;
			}
			catch(UnknownHostException UHE){
				// responseCode is not set on this path, so the responder gets its earlier value, 0
				// for a new task.
				return 3;
			}
			catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}			
		} else {

			// POST
			HttpPost http = new HttpPost(url);

			if (!nutritionix) {
				// Set HTTP headers
				http.setHeader("x-aade-api", res.getString(R.string.APIVersion));
				http.setHeader("x-aade-apikey",	res.getString(R.string.APIKey));
				http.setHeader("x-aade-udid", AADEHealth.device_id);
				http.setHeader("x-aade-token",	AADEHealth.myProfile.getToken());
			} else {
				http.setHeader("x-app-key", res.getString(R.string.Nutritionix_AppKey));
				http.setHeader("x-app-id", res.getString(R.string.Nutritionix_AppId));
			}

			http.setHeader("Accept", "application/json");
			http.setHeader("Content-type", "application/json");
			try {
				// The body is encoded as UTF-8 to match the JSON Content-type header.
				StringEntity se = new StringEntity(data, "UTF-8");
				http.setEntity(se);

				HttpResponse response = httpclient.execute(http);

				HttpEntity ht = response.getEntity();

				BufferedHttpEntity buf = new BufferedHttpEntity(ht);

				InputStream is = buf.getContent();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) {
					sb.append(line + "\n");
				}

				dataOut = sb.toString();

				responseCode = response.getStatusLine().getStatusCode();
				return responseCode==403?2:1;
			}
			catch(UnknownHostException UHE){
				return 3;
			}
			catch (Exception e) {
				e.printStackTrace();				
				result = -1;
			}
		}

		// Reached only after a caught exception, so this is always -1.
		return result;
	}

}
