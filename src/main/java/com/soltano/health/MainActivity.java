/*
 * Splash and startup activity: it reads alarm and restart extras, saves screen metrics, preference
 * flags and a device id into static fields of AADEHealth, opens the datasource, then runs three
 * background tasks in a fixed chain (AADEBuildDb, LoadInformationJSON, LoadBehavioursJSON), each
 * started from the previous one's success callback. When behaviours finish, it routes. A goal or
 * boost alarm opens GoalsActivity, a restart reopens the activity named in LAST_ACTIVITY, and
 * otherwise the splash waits for a tap. The tap runs runPostTapChecks, which may offer a push
 * setup dialog through Profile_JSONInterface before Information_Activity is launched.
 */
package com.soltano.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity {
	/**
	 * Goal alarm index from the launching intent; -1 means none, and it is reset to -1 once
	 * routing has used it.
	 */
	private int goalAlarm;
	/**
	 * Goal id string from the boostAlarm extra, forwarded to GoalsActivity as goalId; null means
	 * none.
	 */
	private String boostAlarm;
	/**
	 * Any non-null RESTART_MODE value selects the blank layout and lets routing return to the last
	 * activity.
	 */
	private String restartMode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before any setContentView call; the title
		// layout itself is supplied later through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_splash);
		
		// Only the presence of the extra matters here, not its content; for restarts the splash
		// layout set just above is replaced by the blank one.
		restartMode = (String) getIntent().getSerializableExtra("RESTART_MODE");
		if (restartMode == null)
			setContentView(R.layout.activity_splash);
		else setContentView(R.layout.activity_blank);

		Intent intent = getIntent();
		// Both alarm extras are removed from the activity's own intent after being read, so a
		// later read through getIntent no longer finds them.
		goalAlarm = intent.getIntExtra("goalAlarm", -1);
		if (goalAlarm > -1)
			intent.removeExtra("goalAlarm");
		boostAlarm = intent.getStringExtra("boostAlarm");
		if (boostAlarm != null)
			intent.removeExtra("boostAlarm");
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar_blank);
		
		// Pixel dimensions of the default display; Navigation_DrawerAdapter picks its row padding
		// from screenHeight.
		AADEHealth.screenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		AADEHealth.screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// density is the scale factor (1.0 at 160 dpi, 2.0 at 320 dpi), while densityDpi below
		// keeps the raw dots-per-inch value.
		AADEHealth.scale = getResources().getDisplayMetrics().density;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		AADEHealth.density = displayMetrics.densityDpi;

		AADEHealth.prefs = this.getSharedPreferences("AADEHealth", Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install counts as a first run.
		AADEHealth.firstRun = AADEHealth.prefs.getBoolean("FIRST_RUN", true);

		// Without a stored version the shipped one is used; shippedJSONVersion must hold an
		// integer or parseInt throws.
		AADEHealth.aade_version = AADEHealth.prefs.getInt("AADE_VERSION", Integer.parseInt(getResources().getString(R.string.shippedJSONVersion)));
		// Each upgrade flag is read before false is committed for it, so it is true only on the
		// launch where the key was still absent and false on every later launch. The same editor
		// is reused, and the second commit stores UPTO_V3.
		AADEHealth.upToV2 = AADEHealth.prefs.getBoolean("UPTO_V2", true);
		SharedPreferences.Editor ex = AADEHealth.prefs.edit();
		ex.putBoolean("UPTO_V2", false);
		ex.commit();
		AADEHealth.upToV3 = AADEHealth.prefs.getBoolean("UPTO_V3", true);
		ex.putBoolean("UPTO_V3", false);
		ex.commit();
		
		AADEHealth.locale = Locale.getDefault().getDisplayLanguage();
		// Opened here; the restart branches and launchInformationActivity close it before
		// finishing.
		AADEHealth.datasource = new AADEDatasource(this);
		AADEHealth.datasource.open();
		
		AADEHealth.device_id = getId();
		// A stored id wins on later launches; only when none is stored is the current device id
		// copied in and saved.
		AADEHealth.unique_id = AADEHealth.prefs.getString("UNIQUEID", "");
		if (AADEHealth.unique_id.isEmpty()) {
			AADEHealth.unique_id = AADEHealth.device_id;
			SharedPreferences.Editor ed = AADEHealth.prefs.edit();
			ed.putString("UNIQUEID", AADEHealth.device_id);
			ed.commit();
		}
		AADEHealth.unique_uuid = AADEHealth.prefs.getString("NOTIFICATIONS_ID", "");
		
		// Starts the load chain; nothing further runs until its success callback fires.
		new AADEBuildDb(this, onResponseListenerBuildDb).execute();
	}

	private void loadBehaviors() {
		new LoadBehavioursJSON(this, onResponseListenerBehaviours).execute();
	}

	private void continueDataLoad() {
		new LoadInformationJSON(this, onResponseListener).execute();
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service or a null list
	 * gives false.
	 */
	private boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}

	/**
	 * First step of the chain: a built database leads to the information load; a failure starts no
	 * further step.
	 */
	protected AADEBuildDb.OnResponseListenerBuildDb onResponseListenerBuildDb = new AADEBuildDb.OnResponseListenerBuildDb() {
		@Override
		public void onDatabaseBuildSuccess() {
			continueDataLoad();
		}
		@Override
		public void onDatabaseBuildFailure(String message) {
		}
	};

	/**
	 * Second step: information success starts the behaviours load.
	 */
	protected LoadInformationJSON.OnResponseListener onResponseListener = new LoadInformationJSON.OnResponseListener() {
		@Override
		public void onLoadInformationSuccess() {
			loadBehaviors();
		}

		@Override
		public void onLoadInformationFailure(String message) {
		}

	};

	protected LoadBehavioursJSON.OnResponseListenerBehaviours onResponseListenerBehaviours = new LoadBehavioursJSON.OnResponseListenerBehaviours() {
		@Override
		public void onLoadBehavioursSuccess() {
			// upgradeGoals runs only on the launch where UPTO_V2 was first seen, as set up in
			// onCreate.
			if (AADEHealth.upToV2)
				upgradeGoals();
			AADEHealth.dontDrawer = true;
			// A goal alarm takes priority over a boost alarm; either one opens GoalsActivity,
			// clears both fields and finishes this activity.
			if (goalAlarm > -1) {
				Intent i = new Intent(getApplicationContext(), GoalsActivity.class);
				i.putExtra("goalAlarm", goalAlarm);
				startActivity(i);
				goalAlarm = -1;
				boostAlarm = null;
				finish();
			} else
			if (boostAlarm != null) {
				Intent i = new Intent(getApplicationContext(), GoalsActivity.class);
				i.putExtra("goalId", boostAlarm);
				startActivity(i);
				goalAlarm = -1;
				boostAlarm = null;
				finish();
			} else {
				goalAlarm = -1;
				boostAlarm = null;
				// Restart routing matches LAST_ACTIVITY exactly against Goals, Behaviours,
				// Information and Nutrition; an empty or other value, or no restart, falls through
				// to the tap prompt.
				String lastActivity = AADEHealth.prefs.getString("LAST_ACTIVITY", "");
				if ((restartMode != null) && lastActivity.equals("Goals")) {
					Intent i = new Intent(getApplicationContext(), GoalsActivity.class);
					// Resume history is emptied before the target starts, and the datasource is
					// closed before finish.
					AADEUtil.emptyResumeHistory();
					startActivity(i);
					AADEHealth.datasource.close();
					finish();
				} else {
					if ((restartMode != null) && lastActivity.equals("Behaviours")) {
						Intent i = new Intent(getApplicationContext(), BehavioursActivity.class);
						AADEUtil.emptyResumeHistory();
						startActivity(i);
						AADEHealth.datasource.close();
						finish();
					} else {
						if ((restartMode != null) && lastActivity.equals("Information")) {
							Intent i = new Intent(getApplicationContext(), Information_Activity.class);
							AADEUtil.emptyResumeHistory();
							startActivity(i);
							AADEHealth.datasource.close();
							finish();
						} else {
							if ((restartMode != null) && lastActivity.equals("Nutrition")) {
								Intent i = new Intent(getApplicationContext(), Nutrition_Activity.class);
								AADEUtil.emptyResumeHistory();
								startActivity(i);
								AADEHealth.datasource.close();
								finish();
							} else {
								// Fallback: reveal the prompt and make the whole splash screen the
								// tap target.
								TextView tv = (TextView) findViewById(R.id.splash_next);
								tv.setVisibility(View.VISIBLE);
								RelativeLayout rl = (RelativeLayout) findViewById(R.id.splash_screen);
						    	rl.setOnClickListener(new View.OnClickListener() {
						            @Override
						            public void onClick(View v) {
						            	runPostTapChecks();
							        }
						    	});
							}
						}
					}
				}
			}
			
		}

		@Override
		public void onLoadBehavioursFailure(String message) {

		}

	};

	/**
	 * Reads ANDROID_ID through Settings.System; onCreate stores it as device_id and as the first
	 * unique id.
	 */
	public String getId(){
	    return Settings.System.getString(super.getContentResolver(), Settings.System.ANDROID_ID);
	}
	
	/**
	 * Resets every goal in state 1 to state 0, both in the datasource (as the string "0") and on
	 * the in-memory item. Returns early without a profile, for a nully profile or for a null goal
	 * list. Otherwise it reopens the datasource, creating it first if it is null.
	 */
	private void upgradeGoals() {
		if (AADEHealth.myProfile == null || AADEHealth.myProfile.getNully()) return;
		ArrayList<GoalListItem> goals = AADEHealth.myProfile.getGoals();
		if(goals == null) return;
		if (AADEHealth.datasource == null)
			AADEHealth.datasource = new AADEDatasource(this);
		AADEHealth.datasource.open();
		GoalListItem ngi;
		for (int g=0; g<goals.size(); g++) {
			ngi = new GoalListItem();
			ngi = goals.get(g);
			if (ngi.getState() == 1) {
				AADEHealth.datasource.setGoalStatus(ngi.getId(), "0");
				ngi.setState(0);
			}
		}
	}
	
	/**
	 * Result handler for the push setup request started from runPostTapChecks.
	 */
	protected Profile_JSONInterface.OnResponseListenerProfileInterface onResponseListenerProfileInterface = new Profile_JSONInterface.OnResponseListenerProfileInterface() {
		@Override
		public void OnResponseListenerProfileInterfaceFailure(int interfaceCode, String message, int responseCode) {
			// On failure an error dialog is shown and the activity stays on the splash; its OK
			// button only dismisses.
			new AlertDialog.Builder(MainActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle(getResources().getString(R.string.server_errorTitle)).setMessage(getResources().getString(R.string.server_errorText)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		}

		@Override
		public void OnResponseListenerProfileInterfaceSuccess(int interfaceCode, String message) {
			// On success the profile is reloaded through updateCommunity(true) before
			// Information_Activity opens.
			AADEHealth.myProfile = AADEHealth.datasource.updateCommunity(true);
			launchInformationActivity();
		}

		@Override
		public void OnResponseListenerProfileInterfaceNeedsLogin(int unid, String message) {
		}
		
	};
	
	/**
	 * Requires AADEHealth.myProfile to be non-null. Only a non-nully profile whose getPush returns
	 * 1230 can see the dialog, and only while connected. With 1230 and no connection the tap does
	 * nothing, so the user may tap again; every other case launches Information_Activity at once.
	 */
	private void runPostTapChecks() {
		if (AADEHealth.myProfile.getNully() == false) {
			if (AADEHealth.myProfile.getPush() == 1230) {
				if (isConnectingToInternet()) {
					new AlertDialog.Builder(this)
					  .setIcon(android.R.drawable.ic_dialog_info)
					  .setTitle(getResources().getString(R.string.startup_completePushTitle))
					  .setMessage(getResources().getString(R.string.startup_completePushText))
					  .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					      @Override
					      public void onClick(DialogInterface dialog, int which) {
								Toast toast = Toast.makeText(AADEHealth.getGlobalActivity(), getResources().getString(R.string.gcm_waitPlease), Toast.LENGTH_LONG);
								toast.show();
								// Yes shows a wait toast and sends the profile with interface code
								// 1; the result arrives in onResponseListenerProfileInterface.
								new Profile_JSONInterface(MainActivity.this, onResponseListenerProfileInterface, false, 1, AADEHealth.myProfile).execute();
					      }
					  })
					  .setNegativeButton("No", new DialogInterface.OnClickListener() {
						      @Override
						      public void onClick(DialogInterface dialog, int which) {
							    	  launchInformationActivity();
						      }
						})
					  .show();
				}
			} else {
		    	  launchInformationActivity();
			}
		} else {
	    	  launchInformationActivity();
		}
	}
	
	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing Information_Activity forward instead of
	 * creating another; the datasource is closed before this activity finishes.
	 */
	private void launchInformationActivity() {
		Intent i = new Intent(getApplicationContext(), Information_Activity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		AADEHealth.datasource.close();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
