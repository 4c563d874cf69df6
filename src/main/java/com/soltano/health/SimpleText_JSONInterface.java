/*
 * Looks up named text entries in the background. The source is a JSON document whose payload holds
 * a version number and a simpletext array, read from the copy saved on the device or, if none
 * exists yet, from the copy bundled in the assets. Matches reach the responder from onPostExecute.
 * A run then requests the server copy; its success handler saves that copy only when its version
 * beats the one just read, and passes the list of matches on again when the list holds any. The
 * one-argument constructor skips the local read and only refreshes the saved copy.
 */
package com.soltano.health;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleText_JSONInterface extends AsyncTask<String, Integer, Integer> {
	public interface simpleTextResponder{
		public void simpleTextSuccess(ArrayList<SimpleText_ListItem> i);
		public void simpleTextSuccess(SimpleText_ListItem i);
		public void simpleTextFailure(String message);
		public void simpleTextFailure403();
	}
	
	/*
	 * Action - 0 = get, 1 = fetch and store locally
	 */
	private int action = 0;
	private String query;
	private List<String> queries;
	private Context context;
	private simpleTextResponder responder;
	private ProgressDialog dialog;
	private ArrayList<SimpleText_ListItem> multi;
	private SimpleText_ListItem single;
	/**
	 * Version read from the local copy; it stays 0 when that read fails or is skipped, so any
	 * server version above 0 is then saved.
	 */
	private int currentVersion = 0;
	
	public SimpleText_JSONInterface(Context context, simpleTextResponder responder, String get) {
		query = get;
		this.responder = responder;
		this.context = context;
		action = 0;
	}
	
	public SimpleText_JSONInterface (Context context, simpleTextResponder responder, List<String> get) {
		queries = get;
		this.responder = responder;
		this.context = context;
		action = 0;
	}
	
	public SimpleText_JSONInterface(Context context) {
		action = 1;
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// A single match takes precedence over the list; when nothing matched, the responder gets
		// no call here.
		if (dialog != null) dialog.cancel();
		if (responder != null) {
			if (single != null) responder.simpleTextSuccess(single);
			else if (multi != null) responder.simpleTextSuccess(multi);
		}
	}

	
    @Override
    protected void onPreExecute() {
    	if (dialog != null) {
    		dialog.setMessage(context.getResources().getString(R.string.server_commDialog));
    		dialog.setCancelable(false);
    		dialog.show();
    	}
    }

	@Override
	protected Integer doInBackground( final String ... params )
	{
		try {
			Resources res = AADEHealth.getGlobalActivity().getResources();
			if (action == 0) {
				try {
					File file = new File(context.getFilesDir().getAbsolutePath() + "/" + AADEHealth.getGlobalActivity().getString(R.string.simpletext_filename_local));
					String json = "";
					if (!file.exists()) {
						// No downloaded copy yet, fall back to the bundled asset
						InputStream inputstream = AADEHealth.getGlobalActivity().getAssets().open(AADEHealth.getGlobalActivity().getString(R.string.simpletext_filename));
								
						BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8")); 
						StringBuilder responseStrBuilder = new StringBuilder();
	
						String inputStr;
						while ((inputStr = streamReader.readLine()) != null)
						    responseStrBuilder.append(inputStr);
	
						json = responseStrBuilder.toString();
					} else {
						InputStream is = new FileInputStream(file);
						BufferedInputStream bis = new BufferedInputStream(is);
						String readStr = readFile(bis);
						json = readStr;
					}
					
					JSONObject obj;
					obj = new JSONObject(json);
					obj = obj.getJSONObject("payload");
					currentVersion = obj.getInt("version");
					JSONArray m_jArry = obj.getJSONArray("simpletext");
		
					if (action == 0) {
						 // Walks the entries in file order, so the list follows the document's
						 // order rather than the order of queries.
						 for (int i = 0; i < m_jArry.length(); i++) {
						    JSONObject jo_inside = m_jArry.getJSONObject(i);
						    // A null query selects list mode. Breaking after the first matching
						    // query adds each entry at most once, even if its name appears twice
						    // in queries.
						    if (query == null) {
						    	for (int x = 0; x < queries.size(); x++) {
						    		if (jo_inside.getString("name").equals(queries.get(x))) {
						    			SimpleText_ListItem sl = new SimpleText_ListItem(m_jArry.getJSONObject(i).getString("title"),m_jArry.getJSONObject(i).getString("body"),m_jArry.getJSONObject(i).getDouble("value"),m_jArry.getJSONObject(i).getString("name"));
									    if (multi == null) multi = new ArrayList<SimpleText_ListItem>();
									    multi.add(sl);
									    break;
						    		}
						    	}
						    } else {
							    // Single mode keeps only the first entry with that name.
							    if (jo_inside.getString("name").equals(query)) {
							    	SimpleText_ListItem sl = new SimpleText_ListItem(m_jArry.getJSONObject(i).getString("title"),m_jArry.getJSONObject(i).getString("body"),m_jArry.getJSONObject(i).getDouble("value"),m_jArry.getJSONObject(i).getString("name"));
							    	single = sl;
							    	break;
							    }
						    }
						 }
					}
				} catch (Exception ex) {
					// Any read or parse failure, such as a missing name key, is printed here, and
					// the server request below still runs.
					ex.printStackTrace();
				}
				// Both branches send the same request with type=0; only action 0 reads locally
				// first.
				Core_HTTP http = new Core_HTTP(context, httpGetResponderSimpleText, res.getString(R.string.APIBase)+res.getString(R.string.API_SimpleText)+"?type=0", false);
				http.execute();
			} else {
					Core_HTTP http = new Core_HTTP(context, httpGetResponderSimpleText, res.getString(R.string.APIBase)+res.getString(R.string.API_SimpleText)+"?type=0", false);
					http.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		// 2 means the work finished and -1 that an exception escaped the inner handling;
		// onPostExecute does not look at either value.
		return 2;
	}

    /**
     * Reads the stream as UTF-8 line by line, ending each line with a newline. It returns null if
     * reading fails, which makes the JSON parse above throw into its catch.
     */
    private String readFile(BufferedInputStream content) {
		String response = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
		    while ((line = reader.readLine()) != null) {
		        sb.append(line + "\n");
		    }
		    response = sb.toString();	
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
    
    protected Core_HTTP.HTTPResponder httpGetResponderSimpleText = new Core_HTTP.HTTPResponder() {
		@Override
		public void Success(String response, int actual, int expected) {
			JSONObject obj, payload;
			try {
				obj = new JSONObject(response);
				payload = obj.getJSONObject("payload");
				// Example: with version 4 read locally, a server version of 5 overwrites the saved
				// file, while 4 or lower leaves it as it is.
				int newversion = payload.getInt("version");
				// Only overwrite the local copy when the server has a newer version
				if (newversion > currentVersion) {
					try {
						// MODE_PRIVATE replaces the file's contents, so the whole response, not
						// just the payload, becomes the next local copy.
						FileOutputStream fos = context.openFileOutput(AADEHealth.getGlobalActivity().getString(R.string.simpletext_filename_local), Context.MODE_PRIVATE);
						
						OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
						outputStreamWriter.write(response);
						outputStreamWriter.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Called after every successful fetch with multi as the local read left it, unless
			// that holds nothing (single-name mode, or no match).
			if (responder != null && multi != null) responder.simpleTextSuccess(multi);
		}

		@Override
		public void Failure(String response, int actual, int expected) {
			// Only a 403 status or an expected value of 2 reaches the responder; other failures
			// produce no callback.
			if (actual == 403 || expected == 2) {
				if (responder != null) responder.simpleTextFailure403();
			}
		}
	};
}
