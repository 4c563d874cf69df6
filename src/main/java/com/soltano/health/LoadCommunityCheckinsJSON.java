/*
 * Downloads a goal's check-ins from the HTTP API in the background and puts them on the given
 * GoalListItem. doInBackground requests the goal by id and keeps only the check-ins whose goal
 * field matches that id, collecting them in the fresh list. It returns 2 on success and -1 on any
 * failure. onPostExecute then either copies fresh into the goal and reports success, or reports
 * failure.
 */
package com.soltano.health;

import android.app.ProgressDialog;
import android.content.Context;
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

public class LoadCommunityCheckinsJSON extends AsyncTask<String, Integer, Integer> {

    private ProgressDialog dialog;
    private OnResponseListenerCommunityCheckins responder;
    private GoalListItem goal;
    /**
     * Filled only by doInBackground; it is null after a failed run.
     */
    private ArrayList<CheckInListItem> fresh;

    public interface OnResponseListenerCommunityCheckins {
        public void OnResponseListenerCommunityCheckinsSuccess(GoalListItem g);

        public void OnResponseListenerCommunityCheckinsFailure(String d);
    }

    public LoadCommunityCheckinsJSON(Context context, OnResponseListenerCommunityCheckins r, GoalListItem g) {
        responder = r;
        goal = g;
    }

    protected void onPostExecute(Integer i) {
        // The goal's check-ins are replaced here, on the UI thread that draws them, and only when
        // the whole array parsed. A failed request or reply is reported as a failure, and the
        // goal keeps its old check-ins.
        if (i != 2) {
            responder.OnResponseListenerCommunityCheckinsFailure(AADEHealth.getGlobalActivity().getString(R.string.behaviours_generalError));
            return;
        }
        if (fresh != null) {
            goal.clearCheckIns();
            for (CheckInListItem c : fresh)
                goal.addCheckIn(c);
        }
        responder.OnResponseListenerCommunityCheckinsSuccess(goal);
    }

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Integer... progress) {
        dialog.setProgress(progress[0]);
    }

    protected Integer doInBackground(String... params) {
        Resources res = AADEHealth.getGlobalActivity().getResources();

        // The request URL is APIBase + API_GetGoal + the goal's id.
        HttpGet httpget = new HttpGet(res.getString(R.string.APIBase) + res.getString(R.string.API_GetGoal) + goal.getId());

        HttpParams httpParameters = new BasicHttpParams();

        httpget.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
        httpget.setHeader("x-aade-udid", AADEHealth.device_id);

        // The timeouts here are 2 s to connect and 4 s to read.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
        HttpConnectionParams.setSoTimeout(httpParameters, 4000);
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
            JSONObject payload = jObject.getJSONObject("payload");

            JSONArray json = payload.getJSONArray("aadeCheckinArray");

            fresh = new ArrayList<CheckInListItem>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject checkin = json.getJSONObject(i);
                // Only entries for this goal are kept: for goal 7, entries with goal 7 and goal 9
                // give a list with only the goal-7 entry.
                if (checkin.getInt("goal") == goal.getId()) {
                    CheckInListItem checkinObject = new CheckInListItem();
                    checkinObject.setId(checkin.getInt("unid"));
                    checkinObject.setGoal(checkin.getInt("goal"));
                    checkinObject.setCheckInTime(checkin.getString("checkinTime"));
                    checkinObject.setLevel(checkin.getInt("level"));
                    checkinObject.setNote(checkin.getString("note"));
                    fresh.add(checkinObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any entries already parsed in this run are dropped, so no partial list is left
            // behind.
            fresh = null;
            return -1;
        }
        return 2;
    }
}
