/*
 * Posts a report on another community profile, with the user's note, from a background task. A
 * modal progress dialog is shown meanwhile. The task calls exactly one of the listener's two
 * methods. Failure comes with a localized "not sent" message, and success comes with the task's
 * result. The endpoint, API key and headers come from string resources and from the shared
 * AADEHealth state.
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

/**
 * Reports a community profile with the user's note. -1 means failure and any other result means
 * success.
 */
public class ProfileReportInterfaceJSON extends AsyncTask<String, Integer, Integer> {

    /**
     * The success method always receives 2, the only value doInBackground gives besides -1.
     */
    public interface OnResponseListenerProfileReportInterface {
        void OnResponseListenerProfileReportInterfaceSuccess(int a);
        void OnResponseListenerProfileReportInterfaceFailure(String error);
    }

    private OnResponseListenerProfileReportInterface responder;
    /**
     * Created in the constructor, shown in onPreExecute and closed in onPostExecute.
     */
    private ProgressDialog dialog;
    private Context c;
    private int profile;
    private String note;

    public ProfileReportInterfaceJSON(Context context, OnResponseListenerProfileReportInterface responder, int profile, String note) {
        this.responder = responder;
        this.c = context;
        this.profile = profile;
        this.note = note;
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(c.getResources().getString(R.string.server_commDialog));
        // The user cannot dismiss it while the post is under way.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Integer i) {
        // The dialog closes before either callback, so a callback may open its own.
        dialog.cancel();
        if (i == -1)
            responder.OnResponseListenerProfileReportInterfaceFailure(c.getResources().getString(R.string.report_notSent));
        else
            responder.OnResponseListenerProfileReportInterfaceSuccess(i);
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Every URL and header value is read from the global activity's resources, not from the
        // context passed in.
        Resources res = AADEHealth.getGlobalActivity().getResources();
        HttpParams httpParameters = new BasicHttpParams();
        // Two seconds to connect and four to read; a slower server surfaces as an exception and so
        // as -1.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
        HttpConnectionParams.setSoTimeout(httpParameters, 4000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(res.getString(R.string.APIBase) + res.getString(R.string.API_PostReport));
        httppost.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
        httppost.setHeader("x-aade-udid", AADEHealth.device_id);
        // AADEHealth.myProfile must be set before the task runs, since it is read here, outside
        // the try block.
        httppost.setHeader("x-aade-token", AADEHealth.myProfile.getToken());
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("Content-type", "application/json");

        try {
            // The body names the reporter (the user's own unid), the reported profile and the
            // note.
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("aadeProfileId", AADEHealth.myProfile.getUnid());
            jsonParam.put("aadeProfileReported", profile);
            jsonParam.put("note", note);
            httppost.setEntity(new StringEntity(jsonParam.toString(), "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity ht = response.getEntity();
            // Buffers the whole response so it can be read line by line.
            InputStream is = new BufferedHttpEntity(ht).getContent();
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                // The lines are rejoined with "\n" only so the whole text can be parsed as one
                // JSON object.
                total.append(line + "\n");
            }
            // A positive errorCode is a failure, and zero or a negative code counts as success.
            if (new JSONObject(total.toString()).getInt("errorCode") > 0)
                return -1;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an answer without an errorCode field, ends as -1.
            return -1;
        }
        // For example, an answer of {"errorCode":0} reaches here and gives 2, while
        // {"errorCode":3} returned -1 above.
        return 2;
    }
}
