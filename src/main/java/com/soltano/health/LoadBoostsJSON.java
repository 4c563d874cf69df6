/*
 * Fetches, in the background, the boosts for a profile and goal from the HTTP API and hands them
 * to a responder. doInBackground sends a GET with API key and device id headers and 10 s timeouts.
 * It parses payload.aadeBoostsArray into BoostListItem objects, each holding boost fields plus
 * fields from its nested aadeProfile object, and returns a status code. onPostExecute runs on the
 * UI thread and turns that code into the success callback with the list and goalId, or into the
 * failure callback with a message.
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

public class LoadBoostsJSON extends AsyncTask<String, Integer, Integer> {

    private Activity c;

    public interface OnResponseListenerBoost {
        public void OnResponseListenerBoostSuccess(ArrayList<BoostListItem> a, int goalId);

        public void OnResponseListenerBoostFailure(String d);
    }

    private ProgressDialog dialog;
    private OnResponseListenerBoost responder;
    private int goalId;
    private ArrayList<BoostListItem> boostList;
    private int profileId;

    /**
     * p is the profile id and g is the goal id; both go into the request path in that order.
     */
    public LoadBoostsJSON(Activity context, OnResponseListenerBoost r, int p, int g) {
        responder = r;
        goalId = g;
        profileId = p;
        c = context;
    }

    protected void onPostExecute(Integer i) {
        // The status codes come from doInBackground: 2 is a full parse, 3 is UnknownHostException
        // (no-network message), and any other value gets the general error message.
        if (i == 2) {
            responder.OnResponseListenerBoostSuccess(boostList, goalId);
        } else if (i == 3) {
            responder.OnResponseListenerBoostFailure(c.getResources().getString(R.string.behaviours_noNetwork));
        } else {
            responder.OnResponseListenerBoostFailure(c.getResources().getString(R.string.behaviours_generalError));
        }

    }

    protected void onPreExecute() {

    }

    protected void onProgressUpdate(Integer... progress) {
        dialog.setProgress(progress[0]);
    }

    protected Integer doInBackground(String... params) {

        // A new list is made on each run, so the success callback gets only this run's items;
        // after a failure the list is not passed to the responder.
        boostList = new ArrayList<BoostListItem>();

        Resources res = AADEHealth.getGlobalActivity().getResources();

        HttpGet httpget = new HttpGet(
                res.getString(R.string.APIBase) + res.getString(R.string.API_GetBoosts) + profileId + "/" + goalId);

        HttpParams httpParameters = new BasicHttpParams();

        httpget.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
        httpget.setHeader("x-aade-udid", AADEHealth.device_id);

        // Both the connection timeout and the socket read timeout are 10000 ms.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

        try {
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity ht = response.getEntity();

            // The buffered entity reads the whole body into memory before it is read line by line.
            BufferedHttpEntity buf = new BufferedHttpEntity(ht);

            InputStream is = buf.getContent();

            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            BufferedReader r = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line + "\n");
            }

            String result = sb.toString();

            JSONObject jObject = new JSONObject(result);

            JSONObject payload = jObject.getJSONObject("payload");

            JSONArray json = payload.getJSONArray("aadeBoostsArray");

            for (int i = 0; i < json.length(); i++) {

                JSONObject boostItem = json.getJSONObject(i);

                BoostListItem boost = new BoostListItem();

                boost.setBoostId(boostItem.getInt("boostid"));
                boost.setBoostLevel(boostItem.getInt("boostlevel"));
                boost.setBoostDate(boostItem.getString("boostdate"));
                boost.setBoostStatus(boostItem.getInt("booststatus"));

                JSONObject e = boostItem.getJSONObject("aadeProfile");

                boost.setId(e.getInt("unid"));
                boost.setAbout(e.getString("about"));
                boost.setDiabetesType(e.getInt("diabetesType"));
                boost.setFirstname(e.getString("firstName"));
                boost.setLastname(e.getString("lastName"));
                boost.setFacebookId(e.getString("facebookId"));
                boost.setPhotoType(e.getInt("photoType"));
                boost.setDOB(e.getString("dob"));
                boost.setProfileType(e.getInt("profileType"));
                boost.setKarma(e.getInt("karma"));
                // A negative age is stored as 0; for example, -1 becomes 0, and 34 stays 34.
                boost.setAge(e.getInt("age") < 0 ? 0 : e.getInt("age"));
                boost.setIsFacebook(e.getInt("isFacebookEnabled"));
                boost.setIsVisible(e.getInt("visibleBuddy"));
                boost.setIsPush(e.getInt("isPushEnabled"));

                boostList.add(boost);

            }
        } catch (UnknownHostException u) {
            // A host that cannot be resolved returns code 3, which onPostExecute reports with the
            // no-network message.
            return 3;

        } catch (Exception e) {
            e.printStackTrace();
            // Every other failure, including a missing JSON key or a non-JSON body, returns -1 and
            // is reported with the general error message.
            return -1;
        }
        return 2;
    }
}
