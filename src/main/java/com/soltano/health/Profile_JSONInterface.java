/*
 * Runs one account or profile call against the remote API per AsyncTask instance. Each constructor
 * stores its inputs, a responder and an action code, and doInBackground dispatches on that code.
 * Login, logout, register and update send a blocking HttpClient request and return a status that
 * onPostExecute hands to the profile responder. The quick-profile, goal-stats, reminder and
 * email/password calls instead hand a request to Core_HTTP, return at once, and report through the
 * HTTPResponder fields to their own static responders. Most paths read the token from
 * AADEHealth.myProfile, and replies can replace the instance's token and unid.
 */
package com.soltano.health;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameters and Integer progress are unused; the Integer result is the status code
 * that doInBackground returns and onPostExecute acts on.
 */
public class Profile_JSONInterface extends AsyncTask<String, Integer, Integer> {
	private String email;
	private String password;
	/**
	 * Sent as the x-aade-token header. It is replaced by the token in a successful reply and then
	 * handed to the responders.
	 */
	private String token;
	/**
	 * Zero means no server id: _pushToServer sends "unid" only when it is above 0, and each
	 * blocking reply handler resets it to 0 before reading the payload.
	 */
	private int unid = 0;
	/**
	 * Filled by _registerHandset, first with the telephony device id or ANDROID_ID, and later with
	 * the GCM registration id when the device is already registered on the server.
	 */
	private String uuid;
	/**
	 * Set by _pushToServer from the telephony device id, falling back to ANDROID_ID, and sent as
	 * DeviceIdentifier.
	 */
	private String udid;
	
	/**
	 * Called only from onPostExecute: Success on status 2, NeedsLogin on 4, and Failure with the
	 * status, error and errorCode for any other status except 9.
	 */
	public interface OnResponseListenerProfileInterface {
		public void OnResponseListenerProfileInterfaceSuccess(int unid, String token);
		public void OnResponseListenerProfileInterfaceNeedsLogin(int unid, String token);
		public void OnResponseListenerProfileInterfaceFailure(int result, String error, int errorCode);
	}
	
	/**
	 * capFailure receives the errorCode parsed from the reply body when there is one; capSuccess
	 * receives the new token from the payload.
	 */
	public interface OnResponseListenerChangeEmailPasswordInterface {
		public void capFailure(String response, int statusCode, int errorCode);
		public void capSuccess(int code, String token);
	}
	
	/**
	 * resetFailure is reached either with a non-zero errorCode in a successful reply or from an
	 * HTTP failure.
	 */
	public interface OnResponseListenerResetInterface {
		public void resetFailure(String response, int statusCode, int errorCode);
		public void resetSuccess(int code, String response);
	}
	
	/**
	 * gsSuccess gets two lists built from the community stats array and the user's own stats
	 * array, in reply order.
	 */
	public interface OnResponseListenerGoalStatGetInterface {
		public void gsFailure();
		public void gsFailure403();
		public void gsSuccess(ArrayList<Goal_StatListItem> communityList, ArrayList<Goal_StatListItem> goalList);
	}
	
	/**
	 * The overload that takes a Profile_ListItem carries the parsed profile; quickSuccessFailure
	 * covers both parse errors and non-403 HTTP failures.
	 */
	public interface OnResponseListenerQuickGetInterface {
		public void quickFailure403();
		public void quickSuccess(int code, String token);
		public void quickSuccess(Profile_ListItem profile, int code, String token);
		public void quickSuccessFailure();
	}
	
	/**
	 * error and errorCode are filled from the reply's errorDescription and errorCode only when the
	 * payload lacks the expected keys; onPostExecute passes them to
	 * OnResponseListenerProfileInterfaceFailure.
	 */
	private String error;
	private int errorCode;
	/**
	 * Other codes used: 5 quick profile, 6 password reminder, 7 change email/password, 8 goal
	 * stats, 10 register handset with GCM, 11 unregister handset.
	 */
	private int action = 0; //0 = register, 1 = update, 2 = login, 3 = logout, 999 = broken!
	/**
	 * Can stay null: the quick, goal-stats, logout and list-item constructors create it only when
	 * a stored profile exists, which is why the 999 paths never touch it.
	 */
	private ProgressDialog dialog;
	/**
	 * The responder fields are static, so each constructor overwrites the shared field. Any
	 * pending callback of that kind reaches whichever responder was stored last.
	 */
	private static OnResponseListenerProfileInterface profileResponder;
	private static OnResponseListenerGoalStatGetInterface gsResponder;
	private static OnResponseListenerQuickGetInterface quickResponder;
	private static OnResponseListenerResetInterface resetResponder;
	private static OnResponseListenerChangeEmailPasswordInterface changeMailPasswordResponder;
	private String about;
    private int diabetesType;
    private String dob;
    private String facebookId;
    private String firstName;
    private String lastName;
    private int photoType;
    private int profileType;
    private int calories;
    private double sodium;
    private int satfat;
    private int gender;
    private boolean communityPush;
   
    
    /**
     * When true, onPreExecute shows no dialog and onPostExecute does not cancel one.
     */
    private boolean silent = false;
    private String currentPassword;

	/**
	 * Holds the background server-registration task from _registerHandset until that task's
	 * onPostExecute clears it.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	
	/**
	 * Handles the Core_HTTP reply for action 5. It turns the payload's aadeProfile object and
	 * nutrition array into a Profile_ListItem for quickResponder.
	 */
	protected Core_HTTP.HTTPResponder httpGetQuick = new Core_HTTP.HTTPResponder() 
	{
		@Override
		public void Success(String response, int statusCode, int code)
		{
			// An empty response does nothing and calls no responder. _quick and _quickGoals feed
			// "" here when the stored profile has no unid.
			if(!response.equals(""))
			{
				try 
				{
					JSONObject jObject = new JSONObject(response);
					
					JSONObject pld = jObject.getJSONObject("payload");
					
					JSONObject q = pld.getJSONObject("aadeProfile");
					JSONArray nutrition = pld.getJSONArray("nutrition");
					
					Profile_ListItem p = new Profile_ListItem();
					p.setDOB(q.getString("dob"));
					p.setFirstname(q.getString("firstName"));
					p.setLastname(q.getString("lastName"));
					p.setAbout(q.getString("about"));
					p.setPhotoType(q.getInt("photoType"));
					p.setFacebookId(q.getString("facebookId"));
					p.setKarma(q.getInt("karma"));
					p.setGender(q.getInt("gender"));
					p.setDiabetesType(q.getInt("diabetesType"));
					p.setUnid(q.getInt("unid"));
					p.setAge(q.getInt("age"));
					p.setProfileType(q.getInt("profileType"));
					p.setPush(q.getInt("isPushEnabled"));
					
					// Nutrition is read by array position, not by its "index" key: 0 calories, 2
					// sodium, 3 saturated fat. This matches the order _pushToServer writes.
					p.setCalories(nutrition.getJSONObject(0).getInt("value"));
					// Reverses the division in _pushToServer: a server value of 2.3 becomes
					// round(2300.0) = 2300.
					p.setSodium(Math.round(nutrition.getJSONObject(2).getDouble("value")*1000));
					p.setSatFat(nutrition.getJSONObject(3).getInt("value"));
					
					// The token passed on is the stored profile's, not one from this reply.
					quickResponder.quickSuccess(p, 0, AADEHealth.myProfile.getToken());
				} catch (JSONException e) {
		            e.printStackTrace();
		            quickResponder.quickSuccessFailure();
		        }
			}
		}
		
		@Override
		public void Failure(String response, int statusCode, int errorCode) 
		{
			// Only status 403 is singled out; every other HTTP failure goes to
			// quickSuccessFailure.
			if(statusCode == 403) quickResponder.quickFailure403();
			else quickResponder.quickSuccessFailure();
		}
	};
	
	/**
	 * Handles the Core_HTTP reply for action 8 and builds both stat lists before calling gsSuccess
	 * once.
	 */
	protected Core_HTTP.HTTPResponder httpGetQuickGoals = new Core_HTTP.HTTPResponder() 
	{
		@Override
		public void Success(String response, int statusCode, int code)
		{
			try 
			{
				ArrayList<Goal_StatListItem> communityList = new ArrayList<Goal_StatListItem>();
				ArrayList<Goal_StatListItem> goalList = new ArrayList<Goal_StatListItem>();
				
				JSONObject jObject = new JSONObject(response);
				
				JSONObject pld = jObject.getJSONObject("payload");
				
				
				JSONArray aadeCommunityGoalStats = pld.getJSONArray("aadeCommunityGoalStats");
				JSONArray aadeMyGoalStats = pld.getJSONArray("aadeMyGoalStats");
				
				for(int x=0; x<aadeCommunityGoalStats.length(); ++x)
				{
					JSONObject o = aadeCommunityGoalStats.getJSONObject(x);
					// Community stats read "totalShared", while the user's own stats in the next
					// loop read "total".
					Goal_StatListItem g = new Goal_StatListItem(o.getInt("type"), o.getInt("totalShared"));
					communityList.add(g);
				}
				
				for(int x=0; x<aadeMyGoalStats.length(); ++x)
				{
					JSONObject o = aadeMyGoalStats.getJSONObject(x);
					Goal_StatListItem g = new Goal_StatListItem(o.getInt("type"), o.getInt("total"));
					goalList.add(g);
				}
				
				gsResponder.gsSuccess(communityList, goalList);
			} catch (Exception e) {
	            e.printStackTrace();
	            gsResponder.gsFailure();
	        }
			
		}
		
		@Override
		public void Failure(String response, int statusCode, int errorCode) 
		{
			gsResponder.gsFailure();
		}
	};


	/**
	 * Handles the Core_HTTP reply for action 7. Action 7 is not silent, so onPreExecute showed the
	 * dialog, and onPostExecute returns early for 7; each branch here must therefore cancel the
	 * dialog itself.
	 */
	protected Core_HTTP.HTTPResponder httpGetEmailPassword = new Core_HTTP.HTTPResponder() 
	{
		@Override
		public void Success(String response, int statusCode, int code)
		{
			try 
			{
				JSONObject jObject = new JSONObject(response);
				int errorCode = jObject.getInt("errorCode");
				
				if(dialog!=null)dialog.cancel();
				// An HTTP success can still carry a non-zero errorCode in the body, and that is
				// reported as a failure.
				if(errorCode!=0)
				{
					changeMailPasswordResponder.capFailure(response, statusCode, errorCode);
				}
				else
				{
					JSONObject pld = jObject.getJSONObject("payload");
					token = pld.getString("token");
					// The stored profile takes the email this instance sent, but the new token
					// only reaches the responder through capSuccess.
					AADEHealth.myProfile.setEmail(email);
					changeMailPasswordResponder.capSuccess(0, token);
				}
			} catch (JSONException e) {
	            // If the reply is not the expected JSON, the dialog is cancelled and neither
	            // callback on changeMailPasswordResponder runs.
	            e.printStackTrace();
	            if(dialog!=null)dialog.cancel();
	        }
		}
		
		@Override
		public void Failure(String response, int statusCode, int errorCode) 
		{
			try 
			{
				JSONObject jObject = new JSONObject(response);
				
				if (jObject.isNull("errorCode")==false) 
				{
					// This assigns the errorCode parameter, which shadows the field. The body's
					// value wins when present, a null entry gives -1, and an unparsable body keeps
					// the value Core_HTTP passed.
					errorCode = jObject.getInt("errorCode");
				} 
				else
				{
					errorCode = -1;
				}
			} catch (JSONException e) {
	            e.printStackTrace();
	        }
	        
			if(dialog!=null)dialog.cancel();
			changeMailPasswordResponder.capFailure(response, statusCode, errorCode);
		}
	};
	
	/**
	 * Handles the Core_HTTP reply for action 6 and decides success from the body's errorCode
	 * rather than the HTTP status.
	 */
	protected Core_HTTP.HTTPResponder httpGetReminder = new Core_HTTP.HTTPResponder() 
	{
		@Override
		public void Success(String response, int statusCode, int code)
		{
			Log.v("response", response);
			try 
			{
				JSONObject jObject = new JSONObject(response);
				// Overwrites the code parameter; if the body cannot be parsed, the code Core_HTTP
				// supplied decides the outcome at the next step.
				code = jObject.getInt("errorCode");
			} catch (JSONException e) {
	            e.printStackTrace();
	        }
			
			if(code != 0) resetResponder.resetFailure(response, statusCode, code);
			else resetResponder.resetSuccess(0, response);
		}
		
		@Override
		public void Failure(String response, int statusCode, int errorCode) 
		{
			
			try 
			{
				JSONObject jObject = new JSONObject(response);
				// On failure the errorCode is read from inside "payload", unlike the success path,
				// which reads it at the top level; parse errors leave the passed errorCode.
				JSONObject pld = jObject.getJSONObject("payload");
				errorCode = pld.getInt("errorCode");
			} catch (JSONException e) {
	            e.printStackTrace();
	        }
			
			resetResponder.resetFailure(response, statusCode, errorCode);
		}
	};
	
	/**
	 * @param context Context of calling Activity class
	 * @param resetProfileInterface Instance of Password Reset responder
	 * @param email Email address to send reminder to
	 */
	public Profile_JSONInterface(Context context, OnResponseListenerResetInterface resetProfileInterface, String email) 
	{
		// The dialog is created before the profile check, but with silent set it is never shown.
		dialog = new ProgressDialog(context);
		
		if(AADEHealth.myProfile==null)
			this.action = 999;
		else
		{
			this.resetResponder = resetProfileInterface;
			this.token = AADEHealth.myProfile.getToken();
			this.email = email;
			this.context = context;
			this.action = 6;
			this.silent = true;
		}
	}
	
	/**
	 * Quick profile fetch (action 5). It is silent, so the result only arrives through
	 * httpGetQuick.
	 */
	public Profile_JSONInterface(Context context, OnResponseListenerQuickGetInterface quickProfileInterface) 
	{
		if(AADEHealth.myProfile==null)
			this.action = 999;
		else
		{
			dialog = new ProgressDialog(context);
			
			this.quickResponder = quickProfileInterface;
			this.token = AADEHealth.myProfile.getToken();
			this.context = context;
			this.action = 5;
			this.silent = true;
		}
	}
	
	/**
	 * Goal statistics fetch (action 8). It is silent, so the result only arrives through
	 * httpGetQuickGoals.
	 */
	public Profile_JSONInterface(Context context, OnResponseListenerGoalStatGetInterface goalStatProfileInterface) 
	{
		if(AADEHealth.myProfile==null)
			this.action = 999;
		else
		{
			dialog = new ProgressDialog(context);
			
			this.gsResponder = goalStatProfileInterface;
			this.token = AADEHealth.myProfile.getToken();
			this.context = context;
			this.action = 8;
			this.silent = true;
		}
	}
	
	/**
	 * Email/password change (action 7). newPassword is stored in password, and
	 * _changeEmailOrPassword sends it only when it is non-empty.
	 */
	public Profile_JSONInterface(Context context, OnResponseListenerChangeEmailPasswordInterface changeProfileInterface, String email, String currentPassword, String newPassword) 
	{
		dialog = new ProgressDialog(context);
		if(AADEHealth.myProfile==null)
			this.action = 999;
		else
		{
			this.changeMailPasswordResponder = changeProfileInterface;
			this.token = AADEHealth.myProfile.getToken();
			this.context = context;
			this.changeMailPasswordResponder = changeProfileInterface;
			this.action = 7;
			this.email = email;
			this.currentPassword = currentPassword;
			this.password = newPassword;
		}
	}
	
	/**
	 * Registers the handset for push (action 10).
	 */
	public Profile_JSONInterface(Context context)
	{
		dialog = new ProgressDialog(context);
		this.token = AADEHealth.myProfile.getToken();
		this.context = context;
		this.action = 10;
		this.silent = true;
	}

	/**
	 * AADEHealth.myProfile must be non-null here: like the (Context) one above, and unlike the
	 * other constructors, this one has no 999 fallback.
	 */
	public Profile_JSONInterface(Context context, boolean force) 
	{
		dialog = new ProgressDialog(context);
		
		this.token = AADEHealth.myProfile.getToken();
		this.context = context;
		this.action = 11;
		this.silent = true;
	}
	
	
	/**
	 * @param context	Context of calling Activity class
	 * @param profileInterface	Instance of profile responder
	 */
	public Profile_JSONInterface(Context context, OnResponseListenerProfileInterface profileInterface) {
		// Logout (action 3). It is not silent, so the dialog is shown and later cancelled in
		// onPostExecute.
		if(AADEHealth.myProfile==null)
			this.action = 999;
		else
		{
			dialog = new ProgressDialog(context);
			this.profileResponder = profileInterface;
			this.token = AADEHealth.myProfile.getToken();
			this.context = context;
			this.action = 3;
		}
	}
	
	/**
	 * @param context	Context of calling Activity class
	 * @param profileInterface	Instance of profile responder
	 * @param email	Email address to login with
	 * @param password	Password to login with
	 */
	public Profile_JSONInterface(Context context, OnResponseListenerProfileInterface profileInterface, String email, String password) 
	{
		// Login (action 2). It has no stored-profile check, so it works before any profile exists.
		dialog = new ProgressDialog(context);
		this.profileResponder = profileInterface;
		this.context = context;
		this.action = 2;
		this.email = email;
		this.password = password;
	}
	
	public Profile_JSONInterface(	Context context, OnResponseListenerProfileInterface profileInterface, String about, int diabetesType, String dob,
			String facebookId, String firstname, String lastname, 
			int phototype, int profiletype, String email, 
			int unid, boolean communityVisible, boolean silent, String token, 
			String password, int gender, int calories, int sodium, int satfat) {
		// Profile update (action 1). The dialog and responder are stored before the check, so a
		// 999 instance still has a dialog; silent comes from the caller.
		dialog = new ProgressDialog(context);
		this.profileResponder = profileInterface;
		
		// Without a stored profile, action becomes 999; otherwise it posts an update.
		if(AADEHealth.myProfile==null)
			this.action = 999;
		else
		{
			this.action = 1;
			this.about = about;
			this.diabetesType = diabetesType;
			this.dob = dob;
			this.facebookId = facebookId;
			this.firstName = firstname;
			this.lastName = lastname;
			this.photoType = phototype;
			this.profileType = profiletype;
			this.email = email;
			this.communityPush = communityVisible;
			this.token = AADEHealth.myProfile.getToken();
			this.gender = gender;
			this.password = password;	
			this.calories = calories;
			this.sodium = sodium;
			this.satfat = satfat;
			this.unid = unid;
			
			this.context = context;
			this.silent = silent;
		}
	}

	/**
	 * The caller picks the action code, and doInBackground sends any code it does not dispatch by
	 * name to _pushToServer. silent is taken from registering, so registration runs without the
	 * dialog.
	 */
	public Profile_JSONInterface(Context context, OnResponseListenerProfileInterface profileInterface, boolean registering, int action, Profile_ListItem p) {
		if(AADEHealth.myProfile==null)
			this.action = 999;
		else
		{
			dialog = new ProgressDialog(context);
			this.profileResponder = profileInterface;
			about = p.getAbout();
			diabetesType = p.getDiabetesType();
			dob = p.getDOB();
			facebookId = p.getFacebookId();
			firstName = p.getFirstname();
			lastName = p.getLastname();
			photoType = p.getPhotoType();
			profileType = p.getProfileType();
			email = p.getEmail();
			communityPush = p.getIsPush();
			token = AADEHealth.myProfile.getToken();
			gender = p.getGender();
			password = p.getPassword();
			calories = p.getCalories();
			sodium = p.getSodium();
			satfat= p.getSatFat();
			unid = p.getUnid();
			this.context = context;
			this.silent = registering;
			this.action = action;
		}
	}

	@Override
	protected void onPostExecute(final Integer success) {
		// These actions report through their own HTTPResponder callbacks, or not at all for 10 and
		// 11, so no profile responder is called and no dialog is cancelled here.
		if(action==5 || action==6 || action==7 || action==8 || action==10 || action==11)return;
		
        if (success == 2) 
        {
        	profileResponder.OnResponseListenerProfileInterfaceSuccess(unid, token);
        }
        else if (success == 4) 
        {
        	profileResponder.OnResponseListenerProfileInterfaceNeedsLogin(unid, token);
        }
        else if (success == 9) 
        {
        	//nothing to report
        }
        else
        {
        	profileResponder.OnResponseListenerProfileInterfaceFailure(success, error, errorCode);
        }
        
        // Status 9 means a 999 instance, whose dialog may be null, so the cancel is skipped for it
        // as well as for silent runs.
        if(silent == true || success == 9) return;
		dialog.cancel();
	}
	
	@Override
	protected void onPreExecute() 
	{
		// The 999 check is needed because several constructors leave dialog and context null when
		// no profile is stored.
		if(silent == true || action == 999) return;
		dialog.setMessage(context.getResources().getString(R.string.profile_serverDialog));
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		
	}

	@Override
	protected Integer doInBackground(String... params) 
	{
		// Without a stored profile (999) there is nothing to send or report.
		if(action == 999) return 9;
		// The result is 3 when no network reports CONNECTED, matching the "no internet" code of
		// the helpers.
		if(_isConnectingToInternet())
		{
			try
			{
				// Actions 5 to 8 return 2 as soon as Core_HTTP is started; their real outcome
				// arrives later through the HTTPResponder callbacks.
				if(action==2)return _login();
				else if(action==3)return _logout();
				else if(action==5)return _quick();
				else if(action==8)return _quickGoals();
				else if(action==6)return _reminder();
				else if(action==7)return _changeEmailOrPassword();
				else if(action == 10)return _registerHandset();
				else if(action == 11)return _unregisterHandset();
				else 
				{
					// communityPush decides whether the update or registration body carries the
					// push and visibility flags set to 1 or to 0.
					if(communityPush)
					{
						Log.v("aade", "run pts");
						return _pushToServer(true);
					}
					Log.v("aade", "run pts 2");
					return _pushToServer(false);
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Reached only when a helper throws past its own catches, for example a GCM check
			// failing in _registerHandset.
			return -1;
		}
		else return 3;
	}
	
	/**
	 * @return Number representing success/failure and reason for
	 * 2 = logged in
	 * 3 = no internet
	 * 4 = server refused the request (403)
	 * -1 = generic failure, unknown cause
	 */
	private int _login() {
		Resources res = AADEHealth.getGlobalActivity().getResources();
		String url = res.getString(R.string.APIBase) + res.getString(R.string.API_Login);
		
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connection and the socket read time out after 10000 ms; a timeout falls into
		// the generic catch and gives -1.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);

		//Headers
		httppost.setHeader("x-aade-api", res.getString(R.string.APIVersion));
		httppost.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httppost.setHeader("x-aade-udid", AADEHealth.device_id);
		httppost.setHeader("x-aade-token", this.token);
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-type", "application/json");
		
		try 
		{
			// Request body shape: {"credentials":{"email":…,"password":…,"facebooktoken":…}}.
			JSONObject parentParam = new JSONObject();
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("email", email);
			jsonParam.put("password", password);
			jsonParam.put("facebooktoken", facebookId);
			parentParam.put("credentials", jsonParam);
			
			StringEntity se = new StringEntity(parentParam.toString(), "UTF-8");
			
			httppost.setEntity(se);
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity ht = response.getEntity();

			// Buffering the entity lets the whole body be read with a BufferedReader even when the
			// status is 403.
			BufferedHttpEntity buf = new BufferedHttpEntity(ht);
			InputStream is = buf.getContent();
			
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();

	        String line = null;
	        while ((line = reader.readLine()) != null) 
	        {
	            // Each line gets "\n" appended, so the JSON text keeps its line breaks; JSONObject
	            // ignores them.
	            sb.append(line + "\n");
	        }
	        String result = sb.toString();
	    	
			// A 403 returns 4 before any parsing, so error and errorCode keep their earlier values
			// and onPostExecute calls NeedsLogin.
			if (response.getStatusLine().getStatusCode() == 403) return 4;
			JSONObject jObject = new JSONObject(result);
			
			/* Successful validation - the payload carries the token */
			unid = 0;
			// A reply without "payload" throws here and lands in the outer catch as -1, with error
			// left unset.
			JSONObject pld = jObject.getJSONObject("payload");
			try
			{
				// Success needs both unid and token in the payload; if either is missing, the
				// error fields are filled from the top level and the method falls through to -1.
				unid = pld.getInt("unid");
				token = pld.getString("token");
				return 2;
			}
			catch (JSONException e)
			{
				error = jObject.getString("errorDescription");
				errorCode = jObject.getInt("errorCode");
			}
		} 
		catch (UnknownHostException e) 
		{
			// UnknownHostException is caught before the generic Exception, so DNS failure reports
			// the same 3 as having no network.
			return 3;
		}
		catch (Exception e) 
		{
			return -1;
		}
		return -1;
	}
	 
	/**
	 * Logout uses a GET with the same headers as login; success means the payload holds a new
	 * token, and the unid reported to the responder is 0.
	 */
	private int _logout() 
	{
		Resources res = AADEHealth.getGlobalActivity().getResources();
		String url = res.getString(R.string.APIBase) + res.getString(R.string.API_Logout);
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(url);

		//Headers
		httpget.setHeader("x-aade-api", res.getString(R.string.APIVersion));
		httpget.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httpget.setHeader("x-aade-udid", AADEHealth.device_id);
		httpget.setHeader("x-aade-token", this.token);
		httpget.setHeader("Accept", "application/json");
		httpget.setHeader("Content-type", "application/json");
		
		try 
		{
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity ht = response.getEntity();

			BufferedHttpEntity buf = new BufferedHttpEntity(ht);
			InputStream is = buf.getContent();
			
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();

	        String line = null;
	        while ((line = reader.readLine()) != null) 
	        {
	            sb.append(line + "\n");
	        }
	        String result = sb.toString();
	    	
			if (response.getStatusLine().getStatusCode() == 403) return 4;
			JSONObject jObject = new JSONObject(result);
			
			// Successful validation - the payload carries the token
			unid = 0;
			JSONObject pld = jObject.getJSONObject("payload");
			try
			{
				token = pld.getString("token");
				return 2;
			}
			catch (JSONException e)
			{
				error = jObject.getString("errorDescription");
				errorCode = jObject.getInt("errorCode");
			}
		} 
		catch (UnknownHostException e) 
		{
			return 3;
		}
		catch (Exception e) 
		{
			return -1;
		}
		return -1;
	}
	
	/**
	 * Starts the profile fetch through Core_HTTP, with the stored profile's unid appended to the
	 * URL after "/".
	 */
	private int _quick() 
	{
		Resources res = AADEHealth.getGlobalActivity().getResources();
		
		//Get profile details from server
		if(AADEHealth.myProfile.getUnid() == 0)
		{
			httpGetQuick.Success("", 0, 0);
		}
		else
		{
			try 
			{
				Core_HTTP http = new Core_HTTP(	this.context, 
												httpGetQuick, 
												res.getString(R.string.APIBase) + res.getString(R.string.API_PostProfile) + "/" + AADEHealth.myProfile.getUnid(), 
												false);
				
				http.execute();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The return value is always 2, and onPostExecute ignores it for action 5.
		return 2;
	}
	
	private int _quickGoals() 
	{
		Resources res = AADEHealth.getGlobalActivity().getResources();
		
		//Get goal stats from server
		if(AADEHealth.myProfile.getUnid() == 0)
		{
			// This passes "" to httpGetQuick, which ignores empty replies, so gsResponder is not
			// called when unid is 0.
			httpGetQuick.Success("", 0, 0);
		}
		else
		{
			try 
			{
				Core_HTTP http = new Core_HTTP(	this.context, 
												httpGetQuickGoals, 
												res.getString(R.string.APIBase) + res.getString(R.string.API_QuickGoals), 
												false);
				
				http.execute();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return 2;
	}
	
	private int _changeEmailOrPassword() 
	{
		Resources res = AADEHealth.getGlobalActivity().getResources();
		try 
		{
			JSONObject parentParam = new JSONObject();
			JSONObject jsonParam = new JSONObject();
			
			// The email goes in every request together with oldPassword, so the same call can
			// change the email, the password or both.
			jsonParam.put("email", email);
			jsonParam.put("oldPassword", currentPassword);
			// An empty or null new password is left out of the body.
			if(password != null && !password.equals("")) jsonParam.put("password", password);
			parentParam.put("credentials", jsonParam);
			
			Core_HTTP http = new Core_HTTP(	this.context, 
											httpGetEmailPassword, 
											res.getString(R.string.APIBase) + res.getString(R.string.API_ChangeEmailPassword), 
											parentParam.toString(), 
											false);
			http.execute();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return 2;
	}
	
	private int _reminder() 
	{
		Resources res = AADEHealth.getGlobalActivity().getResources();
		try 
		{
			JSONObject parentParam = new JSONObject();
			JSONObject jsonParam = new JSONObject();
			
			jsonParam.put("email", email);
			parentParam.put("credentials", jsonParam);
			// The token, in memory and in the database, is cleared before the reset request is
			// sent, so it stays empty whatever the reply.
			AADEHealth.myProfile.setToken("");
			AADEHealth.datasource.setProfileToken("");

			Log.v("reminder urkl", res.getString(R.string.APIBase) + res.getString(R.string.API_Forgotten));
			
			Core_HTTP http = new Core_HTTP(	this.context, 
											httpGetReminder, 
											res.getString(R.string.APIBase) + res.getString(R.string.API_Forgotten), 
											parentParam.toString(), 
											false);
			http.execute();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return 2;
	}
	
	/**
	 * Registers (action 0) or updates (action 1) the profile with a blocking POST. The body adds
	 * app, device, time-zone and nutrition data to the profile fields, and success means a payload
	 * with unid and token.
	 */
	private int _pushToServer(boolean _push) 
	{
		Resources res = AADEHealth.getGlobalActivity().getResources();
		
		String url = "";
		
		// Only actions 0 and 1 pick a URL; any other action code leaves url as "".
		if(action==0)
		{
			url = res.getString(R.string.APIBase) + res.getString(R.string.API_RegisterProfile);
			Log.v("register", "regi");
		}
		else if(action==1)
			url = res.getString(R.string.APIBase) + res.getString(R.string.API_UpdateProfile);
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);
		
		//Headers
		httppost.setHeader("x-aade-api", res.getString(R.string.APIVersion));
		httppost.setHeader("x-aade-apikey", res.getString(R.string.APIKey));
		httppost.setHeader("x-aade-udid", AADEHealth.device_id);
		httppost.setHeader("x-aade-token", this.token);
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-type", "application/json");
		
		try 
		{
			Log.v("In ", "here");
			
			JSONObject jsonParam = new JSONObject();
			// unid is included only when positive, so a first registration with unid 0 sends none.
			if(unid>0) jsonParam.put("unid", unid);
			jsonParam.put("about", about);
			jsonParam.put("diabetesType", diabetesType);
			jsonParam.put("dob", dob);
			jsonParam.put("email", email);
			jsonParam.put("facebookId", facebookId);
			jsonParam.put("firstName", firstName);
			jsonParam.put("lastName", lastName);
			jsonParam.put("photoType", photoType);
			// The password is sent for every action except the update (1).
			if(action!=1) jsonParam.put("password", password);
			jsonParam.put("gender", gender);		
			jsonParam.put("AppName", res.getString(R.string.app_name));
			jsonParam.put("AppVersion", res.getString(R.string.app_version));			
			jsonParam.put("Development", 1);
			jsonParam.put("UserSetting", 1);
			jsonParam.put("UserCountry", 0);
			jsonParam.put("UserCustomerId", 0);
			jsonParam.put("UserQualification", 0);

			//possible null			
			jsonParam.put("DeviceUuid", AADEHealth.unique_uuid);
			jsonParam.put("DeviceModel", _getDeviceName());
			jsonParam.put("DeviceName", _getDeviceName());
			jsonParam.put("DeviceVersion",android.os.Build.VERSION.RELEASE);
			jsonParam.put("DeviceType", 1);
			// The profileType sent depends only on _push (2 with push, 0 without), not on the
			// profileType field.
			if(_push==false)
			{
				Log.v("In ", "NO GCM");
				jsonParam.put("PushAlert", 0);	
				jsonParam.put("visibleBuddy", 0);
				jsonParam.put("profileType", 0);
			}
			else
			{
				jsonParam.put("profileType", 2);
				jsonParam.put("visibleBuddy", 1);
				jsonParam.put("PushBadge", 1);
				jsonParam.put("PushSound", 1);
				jsonParam.put("PushAlert", 1);	
			}
			TelephonyManager tManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			
		// The device identifier comes from the telephony device id, then ANDROID_ID, then
		// AADEHealth.device_id. It is left out if all are null.
		if (tManager.getDeviceId() != null) {
			udid = tManager.getDeviceId();
		} else {
			udid = android.provider.Settings.Secure.getString(
					this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
			Log.v("In ", "rolling");
			if(udid!=null)
			jsonParam.put("DeviceIdentifier", udid);
			else {
				try {
					if(AADEHealth.device_id!=null)
						jsonParam.put("DeviceIdentifier", AADEHealth.device_id);
				} catch (Exception e) {
			 		Log.v("In ", "EEK!");
				}
			}
			
			TimeZone tz = TimeZone.getDefault();
			Calendar c = GregorianCalendar.getInstance(tz);
			// getOffset includes daylight saving for the current instant; an offset of -18000000
			// ms is sent as -18000 seconds.
			jsonParam.put("TimeZoneSecondsFromGMT", 
					tz.getOffset((c.getTimeInMillis())) / 1000);
			jsonParam.put("TimeZoneDescription", tz.getDisplayName());
			
			// Four entries with indexes 0 to 3. Index 1 always has value 0, and httpGetQuick reads
			// these back by position.
			final JSONArray nutrition = new JSONArray();
			JSONObject nut = new JSONObject();
			nut.put("index", 0);
			nut.put("value", calories);
			nutrition.put(nut);
			
			nut = new JSONObject();
			nut.put("index", 1);
			nut.put("value", 0);
			nutrition.put(nut);
			
			nut = new JSONObject();
			nut.put("index", 2);
			// The division gives a double, so a sodium field of 2300 is sent as 2.3.
			nut.put("value", sodium/1000.0);
			nutrition.put(nut);
			
			nut = new JSONObject();
			nut.put("index", 3);
			nut.put("value", satfat);
			nutrition.put(nut);
			
			jsonParam.put("nutrition", nutrition);
			
			StringEntity se = new StringEntity(jsonParam.toString(), "UTF-8");
			
			Log.v("In ", "SUCH CLOSE!");
			
			httppost.setEntity(se);
			
			Log.v("In ", "Past it, phew");
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity ht = response.getEntity();

			BufferedHttpEntity buf = new BufferedHttpEntity(ht);
			InputStream is = buf.getContent();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();

	        String line = null;
	        while ((line = reader.readLine()) != null) 
	        {
	            sb.append(line + "\n");
	        }
	        String result = sb.toString();
	    	
			// A 403 returns 4, so the profile responder gets NeedsLogin.
			if (response.getStatusLine().getStatusCode() == 403) return 4;
			JSONObject jObject = new JSONObject(result);
			
			// Successful validation - the payload carries the unid and token
			unid = 0;
			JSONObject pld = jObject.getJSONObject("payload");
			try
			{
				unid = pld.getInt("unid");
				token = pld.getString("token");
				return 2;
			}
			catch (JSONException e)
			{
				error = jObject.getString("errorDescription");
				errorCode = jObject.getInt("errorCode");
			}
		} 
		catch (UnknownHostException e) 
		{
			return 3;
		}
		catch (SecurityException e) 
		{
			// device id could not be read
			return 5000;
		}
		catch (Exception e) 
		{
			// This includes a body without "payload" and any JSON errors while building the
			// request.
			return -1;
		}
		return -1;
	}
	
	
	
	/**
	 * Public helper that uses the same device-id-then-ANDROID_ID fallback as _pushToServer. It
	 * needs context, which the 999 paths leave null.
	 */
	public String getUniqueID(){        
	    String myAndroidDeviceId = null;
	    TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    if (mTelephony.getDeviceId() != null){
	        myAndroidDeviceId = mTelephony.getDeviceId();
	    }else{
	        myAndroidDeviceId = android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	    }
	    return myAndroidDeviceId; 
	}
	
	protected static Push_ServerUtilities.OnResponseListenerPushRegistrationInterface onResponsePush = new Push_ServerUtilities.OnResponseListenerPushRegistrationInterface() {
		
		@Override
		public void OnResponseListenerPushRegistrationInterfaceSuccess(String unid) {
			
		}
		
		@Override
		public void OnResponseListenerPushRegistrationInterfaceFailure(int message) {
			
		}
		
		@Override
		public void OnResponseListenerProfileInterfaceNeedsLogin(String unid) {
			
		}
	};
	/**
	 * Set by each constructor except on its 999 path; doInBackground and the helpers all use it.
	 */
	private Context context;
	/**
	 * Registers for push with GCM (action 10). Its outcome is not reported through onPostExecute,
	 * which returns early for action 10.
	 */
	private int _registerHandset() {

		TelephonyManager tManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			
		if (tManager.getDeviceId() != null) {
			uuid = tManager.getDeviceId();
		} else {
			uuid = android.provider.Settings.Secure.getString(
					this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
			// Published to AADEHealth.unique_uuid, which _pushToServer sends as DeviceUuid.
			AADEHealth.unique_uuid = uuid;
		//make sure the device and manifest support GCM
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
		// An empty id means the device has no GCM registration yet; GCMRegistrar.register only
		// starts it and does not wait for the id.
		if (regId.equals("")) {
			// Not registered with GCM yet
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

		} else if(GCMRegistrar.isRegisteredOnServer(context)==true){
			// Already registered on the server: the GCM registration id replaces the device id in
			// uuid and is saved under NOTIFICATIONS_ID in the shared preferences.
			uuid = GCMRegistrar.getRegistrationId(context);
			if ((uuid != null)) {
				SharedPreferences.Editor editor = AADEHealth.prefs.edit();
				editor.putString("NOTIFICATIONS_ID", uuid);
				AADEHealth.unique_uuid = uuid;
				editor.commit();
			}
		
		}

        else {
			// Try to register again, but not on the UI thread.
            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    // Push_ServerUtilities.register runs on a second AsyncTask. Its success
                    // callback re-sends the profile with push flags through _pushToServer(true).
                    boolean registered =
                            Push_ServerUtilities.register(context, regId, new Push_ServerUtilities.OnResponseListenerPushRegistrationInterface() {
								
								@Override
								public void OnResponseListenerPushRegistrationInterfaceSuccess(String unid) {
									_pushToServer(true);
									
								}
								
								@Override
								public void OnResponseListenerPushRegistrationInterfaceFailure(int message) {
									
								}
								
								@Override
								public void OnResponseListenerProfileInterfaceNeedsLogin(String unid) {
									
								}
							});
                    // Registering with the app server failed, so
                    // unregister the device from GCM as well.
                    if (!registered) {
                        GCMRegistrar.unregister(context);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mRegisterTask = null;
                }

            };
            mRegisterTask.execute(null, null, null);
		}

		// Always -1; this value is unused because onPostExecute returns early for action 10.
		return -1;
	}
	
	/**
	 * Unregisters from GCM and clears NOTIFICATIONS_ID. Any failure is only logged, and 0 is
	 * returned either way.
	 */
	private int _unregisterHandset() {
		try{
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		GCMRegistrar.unregister(context);
		SharedPreferences.Editor editor = AADEHealth.prefs.edit();
		editor.putString("NOTIFICATIONS_ID", "");
		editor.commit();
		return 0;
	}catch(Exception e){
		e.printStackTrace();	
	}
	return 0;
	}
	
	/**
	 * Gives the manufacturer prefix only when the model lacks it: manufacturer "maker" with model
	 * "M1" gives "Maker M1", and model "maker M1" gives "Maker M1".
	 */
	public String _getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return _capitalize(model);
		  } else {
		    return _capitalize(manufacturer) + " " + model;
		  }
		}

	/**
	 * Null or empty input gives ""; only the first character changes, so "acme" becomes "Acme" and
	 * "ACME" is returned as is.
	 */
	private String _capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	} 
	
	/**
	 * Returns true as soon as any network reports CONNECTED. A null ConnectivityManager or network
	 * list counts as offline.
	 */
	private boolean _isConnectingToInternet(){
        ConnectivityManager connectivity = 
                             (ConnectivityManager) context.getSystemService(
                              Context.CONNECTIVITY_SERVICE);
              if (connectivity != null) 
              {
                  NetworkInfo[] info = connectivity.getAllNetworkInfo();
                  if (info != null) 
                      for (int i = 0; i < info.length; i++) 
                          if (info[i].getState() == NetworkInfo.State.CONNECTED)
                          {
                              return true;
                          }

              }
              return false;            
    }
}
