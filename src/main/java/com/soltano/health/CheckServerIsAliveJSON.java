/*
 * Asks the server's alive endpoint whether it is up, showing a progress dialog that cannot be
 * cancelled while the request runs. doInBackground sends a GET to APIBase plus API_Alive with the
 * API key and device id headers. It reads the whole body as JSON and maps errorCode 0 to success,
 * an unknown host to its own code, and everything else to an error. onPostExecute closes the
 * dialog and reports through the listener: success with no argument, failures with their code.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class CheckServerIsAliveJSON extends AsyncTask<String, Integer, Integer> {

  private ProgressDialog dialog;
  private OnResponseListenerAlive responder;
  private Activity c = null;

  public CheckServerIsAliveJSON(Activity context, OnResponseListenerAlive responder) {
    this.responder = responder;
    dialog = new ProgressDialog(context);
    
    this.c = context;
  }

  protected void onPostExecute(Integer i) {
    dialog.cancel();

    // Failure callers receive -1 for a server, network or parse error and 3 for an unknown host.
    if (i == CheckServerIsAliveJSON.JSON_SUCCESS) {
      this.responder.OnResponseListenerAliveSuccess();    
    } else if (i == CheckServerIsAliveJSON.JSON_UNKNOWNHOST) {
      this.responder.OnResponseListenerAliveFailure(i);
    } else {
      this.responder.OnResponseListenerAliveFailure(i);
    }
  }

  protected void onPreExecute() {
    dialog.setMessage(this.c.getResources().getString(R.string.server_commDialog));
    dialog.setCancelable(false);
    dialog.show();
  }

  protected void onProgressUpdate(Integer... progress) {
    dialog.setProgress(progress[0]);
  }

  /**
   * These values are what onPostExecute compares and what OnResponseListenerAliveFailure receives.
   */
  private static final int JSON_ERROR = -1;
  private static final int JSON_SUCCESS = 2;
  private static final int JSON_UNKNOWNHOST = 3;

  /**
   * check whether the server is alive
   */
  @Override
  protected Integer doInBackground(String... params) {

    // get the server end point
    Resources res = AADEHealth.getGlobalActivity().getResources();
    HttpGet httpget = new HttpGet(res.getString(R.string.APIBase) + res.getString(R.string.API_Alive));

    HttpParams httpParameters = new BasicHttpParams();

    httpget.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
    httpget.setHeader("x-aade-udid", AADEHealth.device_id);

    // Connecting and each read wait at most 10 seconds; a timeout throws and ends as JSON_ERROR.
    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
    HttpConnectionParams.setSoTimeout(httpParameters, 10000);

    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
    int payload = 0;

    try {

      HttpResponse response = httpclient.execute(httpget);
      HttpEntity ht = response.getEntity();
      // BufferedHttpEntity holds the whole response in memory before the lines are read.
      BufferedHttpEntity buf = new BufferedHttpEntity(ht);
      InputStream is = buf.getContent();
      BufferedReader r = new BufferedReader(new InputStreamReader(is));

      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = r.readLine()) != null) {
        sb.append(line + "\n");
      }

      String result = sb.toString();

      // convert to json object
      JSONObject jObject = new JSONObject(result);
      // getInt throws if errorCode is missing or not a number, which also ends as JSON_ERROR; for
      // example, {"errorCode":0} gives success and {"errorCode":5} gives JSON_ERROR.
      payload = jObject.getInt("errorCode");

      return payload == 0 ? JSON_SUCCESS : JSON_ERROR;

    } catch (UnknownHostException e) {
      // UnknownHostException is caught before the general catch, so a host name that cannot be
      // resolved is reported separately from other failures.
      return JSON_UNKNOWNHOST;
    } catch (Exception e) {

      e.printStackTrace();

      return JSON_ERROR;
    }
  }

  /*
   * The Callback interface
   */
  public interface OnResponseListenerAlive {
    public void OnResponseListenerAliveSuccess();

    public void OnResponseListenerAliveFailure(int i);
  }

}
