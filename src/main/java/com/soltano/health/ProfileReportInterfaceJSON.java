package com.soltano.health;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Reports a community profile with the user's note. -1 means failure and any other result means
 * success.
 */
public class ProfileReportInterfaceJSON extends AsyncTask<String, Integer, Integer> {

    public interface OnResponseListenerProfileReportInterface {
        void OnResponseListenerProfileReportInterfaceSuccess(int a);
        void OnResponseListenerProfileReportInterfaceFailure(String error);
    }

    private OnResponseListenerProfileReportInterface responder;
    private ProgressDialog dialog;
    private Context c;
    private int profile;
    private String note;
    private String result = "";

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
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Integer i) {
        dialog.cancel();
        if (i == -1)
            responder.OnResponseListenerProfileReportInterfaceFailure(c.getResources().getString(R.string.report_notSent));
        else
            responder.OnResponseListenerProfileReportInterfaceSuccess(i);
    }

    @Override
    protected Integer doInBackground(String... params) {
        Resources res = AADEHealth.getGlobalActivity().getResources();
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("aadeProfileId", AADEHealth.myProfile.getUnid());
            jsonParam.put("aadeProfileReported", profile);
            jsonParam.put("note", note);
            final int[] out = {-1};
            Core_HTTP http = new Core_HTTP(c, new Core_HTTP.HTTPResponder() {
                public void Success(String data, int code, int requestCode) {
                    try {
                        if (new JSONObject(data).getInt("errorCode") <= 0)
                            out[0] = 2;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                public void Failure(String data, int code, int requestCode) {}
            }, res.getString(R.string.APIBase) + res.getString(R.string.API_PostReport), jsonParam.toString(), false);
            http.onPostExecute(http.doInBackground());
            return out[0];
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
