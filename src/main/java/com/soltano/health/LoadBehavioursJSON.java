/*
 * Rebuilds the shared behaviour list in AADEHealth from a JSON array in the background. The array
 * is read from the downloaded app-private file when AADEHealth.inUpdate is set, and otherwise from
 * the bundled asset with the same file name. Each array element becomes a BehaviourListItem with
 * its title, its type as the id and three pages. onPostExecute then tells the responder on the UI
 * thread that loading succeeded.
 */
package com.soltano.health;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadBehavioursJSON extends AsyncTask<String, Integer, Integer> {

    public interface OnResponseListenerBehaviours {
        public void onLoadBehavioursSuccess();

        public void onLoadBehavioursFailure(String message);
    }

    private OnResponseListenerBehaviours responder;

    public LoadBehavioursJSON(Activity context, OnResponseListenerBehaviours r) {
        responder = r;
    }

    protected void onPostExecute(Integer i) {
        responder.onLoadBehavioursSuccess();
    }

    protected void onPreExecute() {

    }

    protected void onProgressUpdate(Integer... progress) {

    }

    protected Integer doInBackground(String... params) {
        // The list is cleared before reading, so if the read or parse fails partway, it holds only
        // the elements added before the failure.
        AADEHealth.clearBehaviourItems();
        try {
            BufferedReader reader;

            if (AADEHealth.inUpdate) {
                FileInputStream is = AADEHealth.getGlobalActivity().openFileInput(AADEHealth.getGlobalActivity().getString(R.string.behaviours_filename));
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // inUpdate is cleared once the downloaded file is opened, so the next load reads
                // the bundled asset unless the flag is set again.
                AADEHealth.inUpdate = false;
            } else {
                InputStream jsonFile = AADEHealth.getGlobalActivity().getAssets().open(AADEHealth.getGlobalActivity().getString(R.string.behaviours_filename));
                reader = new BufferedReader(new InputStreamReader(jsonFile, "UTF-8"));
                AADEHealth.firstRun = false;
            }


            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with newlines into one string before the whole array is parsed.
                sb.append(line + "\n");
            }
            reader.close();
            String result = sb.toString();
            JSONArray json = new JSONArray(result);
            for (int i = 0; i < json.length(); i++) {
                JSONObject e = json.getJSONObject(i);
                BehaviourListItem b = new BehaviourListItem();
                b.setTitle(e.getString("title"));
                // The JSON "type" field becomes the item's id.
                b.setId(e.getInt("type"));
                b.addPage(e.getString("page1"));
                b.addPage(e.getString("page2"));
                b.addPage(e.getString("page3"));
                AADEHealth.addBehaviour(b);
            }
        } catch (Exception e) {
        }
        return 2;
    }
}
