/*
 * Runs the goals screen, where the user picks a goal type, lists and opens goals, creates or edits
 * them in a five-page wizard, records check-ins, handles boosts, and shares, completes or deletes
 * goals. Screens are children of the goalSurround flipper; each navigation step stores its result
 * in depth, and _handleBackCommon reads depth to decide which layer to return to. Most actions
 * work on the shared currentGoal: they write it to AADEHealth.datasource, update
 * AADEHealth.myProfile and, when the profile has push enabled, send it through GoalInterfaceJSON,
 * whose listener brings local state in line with the server's answer. Reminders are AlarmManager
 * broadcasts keyed by the goal id. Extras from notifications, the drawer and the behaviours screen
 * are read in checkInformationIntent on resume and on new intents.
 */
package com.soltano.health;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.soltano.health.GoalInterfaceJSON.OnResponseListenerGoalInterface;
import com.soltano.health.LoadBoostsJSON.OnResponseListenerBoost;
import com.soltano.health.LoadMyProfileKarmaJSON.OnResponseListenerMyKarma;
import com.soltano.health.PostARBoostJSON.OnResponseListenerARBoost;
import com.soltano.health.PostGoalKarmaInterfaceJSON.OnResponseListenerPostGoalKarmaInterface;
import com.soltano.health.ProfileInterfaceFirstGCMRegisterJSON.OnResponseListenerProfileInterfaceFR;
import com.soltano.health.Profile_JSONInterface.OnResponseListenerProfileInterface;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GoalsActivity extends AADEBaseClass {

	/**
	 * Outer flipper whose children are used here as 0 goal list, 1 create/edit wizard, 2 goal
	 * detail, 3 check-in list, 4 check-in wizard, 5 check-in detail, 7 boosts and 8 share page.
	 */
	private ViewFlipper goalSurround;
	/**
	 * Inner flipper of the wizard: child 0 is the type selection and child 1 the form; the create
	 * and edit buttons switch to child 1.
	 */
	private ViewFlipper goalView;

	private Button createGoal;
	private Button createGoalLower;
	private Button findShared;
	private Button editButton;
	private Button shareGoal;
	
	/**
	 * Buttons of the editing pane; goal_wizard(GoalListItem) enables or shows them according to
	 * the state of currentGoal.
	 */
	private Button gw_complete;
	private Button gw_edit;
	private Button gw_delete;
	private Button gw_share;
	private Button gw_unshare;
	private TextView gw_text;

	private LinearLayout goalTypePane;
	private LinearLayout goalEditPane;

	/**
	 * Goal that detail, check-in, boost, share, complete and delete actions work on. It is set
	 * from a tapped list row, an alarm or goalId extra, or by saveGoal, and becomes null after
	 * localGoalDelete, so callers after a delete must not read it.
	 */
	private GoalListItem currentGoal;
	/**
	 * Value returned by the last flipUp, pushIn, closeDown or backupView call; _handleBackCommon
	 * compares it against 2 to 7 to pick the layer to fall back to.
	 */
	private int depth;

	private BoostIndexAdapter boostAdapter;
	private ListView boostView;
	private TextView noBoostLabel;

	View.OnTouchListener gestureListener;

	boolean editingProfile = false;

	/**
	 * True only between the edit button and a save or back. It chooses updateGoal over createGoal
	 * in saveGoal and shows the editing pane instead of the type pane.
	 */
	private boolean goalEditMode = false;

	/**
	 * Karma refresh result: on success the goal list and the profile scroller are redrawn; a
	 * failure is ignored.
	 */
	protected OnResponseListenerMyKarma onResponseListenerMyKarma = new OnResponseListenerMyKarma() {

		@Override
		public void OnResponseListenerMyKarmaFailure(String message) {
		}

		@Override
		public void OnResponseListenerMyKarmaSuccess() {
			myGoalsAdapter.notifyDataSetChanged();
			updateProfileScroller(AADEHealth.myProfile, pScroller, new View.OnClickListener() {
				public void onClick(View v) {
					showMyProfile();
				}
			});
		}
	};

	/**
	 * Result of the profile upload in updateUserProfileOnServerShareGoal. On success the stored
	 * profile is rebuilt from currentProfile with the server id and the token t.
	 */
	protected OnResponseListenerProfileInterface onResponseListenerProfileInterfaceGoalReturn = new OnResponseListenerProfileInterface() {

		@Override
		public void OnResponseListenerProfileInterfaceNeedsLogin(int unid, String  pwd) {
		}

		@Override
		public void OnResponseListenerProfileInterfaceFailure(int message,String t,int unid) {
			new AlertDialog.Builder(GoalsActivity.this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.server_errorTitle))
			.setMessage(getResources().getString(R.string.server_errorText))
			.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}

		@Override
		public void OnResponseListenerProfileInterfaceSuccess(int unid, String t) {
			if (AADEHealth.myProfile != null) {
				// Karma is read before the wipe so that the recreated profile row keeps it.
				uKarma = AADEHealth.myProfile.getKarma();
				GoalsActivity.this.unid = unid;
				// The single stored profile is deleted and created again rather than updated, and
				// myProfile points at the new row afterwards.
				AADEHealth.datasource.wipeProfile();
				AADEHealth.myProfile = AADEHealth.datasource.createProfile(
						currentProfile.getFirstname(),
						currentProfile.getLastname(),
						String.valueOf(currentProfile.getDiabetesType()),
						currentProfile.getDOB(), facebookId == null ? "0" : facebookId,
								String.valueOf(currentProfile.getPhotoType()),
								currentProfile.getAbout(), String.valueOf(uKarma), facebookEmail, GoalsActivity.this.unid, communitySwitch, t,0,0,0.0,0);
				currentProfile = AADEHealth.myProfile;
				obtainAvailableGoalTypes();
				updateProfileScroller(AADEHealth.myProfile, pScroller, new View.OnClickListener() {
					public void onClick(View v) {
						showMyProfile();
					}
				});
			}
		}
	};

	/**
	 * Result of every GoalInterfaceJSON call. The type passed back is the action code used by the
	 * callers: 0 check-in, 1 complete or unshare, 2 share, 3 delete.
	 */
	protected OnResponseListenerGoalInterface onResponseListenerGoalInterface = new OnResponseListenerGoalInterface() {

		@Override
		public void OnResponseListenerGoalInterfaceFailure(String message) {
			new AlertDialog.Builder(GoalsActivity.this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.server_errorTitle))
			.setMessage(getResources().getString(R.string.server_errorText) + message)
			.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			// After the error dialog the current layer is closed as if the user pressed back.
			_handleBackCommon();
		}

		@Override
		public void OnResponseListenerGoalInterfaceSuccess(int unid, int type) {
			// The server id is saved both in the store and on the item, so later boost and share
			// calls that read currentGoal.getUnid() see it.
			AADEHealth.datasource.setGoalUnid(currentGoal.getId(),
					unid);
			currentGoal.setUnid(unid);
			// A confirmed delete removes the goal locally; any other code becomes the goal's new
			// state, for example a share (2) marks the goal as shared.
			if (type == 3) {
				localGoalDelete();
			} else {
				currentGoal.setState(type);
				AADEHealth.datasource.setGoalStatus(currentGoal.getId(), String.valueOf(type));
			}
			obtainAvailableGoalTypes();
			handleGoalSwitch(currentGoalType, new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
					showMyGoal(view);
				}
			});
			// After a complete, a share or a save from the edit path (last view 4) the check-in
			// layer is closed and the detail view is rebuilt with a closing transition; otherwise
			// the detail is refreshed in place with no transition.
			if (type == 1 || getLastView() == 4 || type == 2) {
				depth = closeDown(goalSurround,4, R.string.titlebar_title_mygoals);
				showButtons(editButton, back);
				
				showMyGoal(null, currentGoal, false);
			} else {
				showMyGoal(null, currentGoal, true); 
			}
			goalEditMode = false;
		}
	};

	/**
	 * Accept and reject both reload the boost list, whether the server call worked or not, so the
	 * list shows what the server now holds.
	 */
	protected OnResponseListenerARBoost onResponseListenerARBoost = new OnResponseListenerARBoost() {

		@Override
		public void OnResponseListenerARBoostSuccess() {
			loadBoosts();
		}

		@Override
		public void OnResponseListenerARBoostFailure(String message) {
			loadBoosts();
		}
	};

	protected OnResponseListenerBoost onResponseListenerBoost = new OnResponseListenerBoost() {

		@Override
		public void OnResponseListenerBoostSuccess(ArrayList<BoostListItem> boosts,int number) {
			// Views are looked up on first use, because this listener can run before any boost
			// layer lookup was done.
			if (boostView == null) {
				boostView = (ListView) findViewById(R.id.boost_list);
			}
			if (noBoostLabel == null) {
				noBoostLabel = (TextView)findViewById(R.id.boost_noBoostLabel);
			}
			// An empty result shows the no-boost label instead of the list.
			if (boosts.size() == 0) {
				noBoostLabel.setVisibility(View.VISIBLE);
				boostView.setVisibility(View.GONE);
			} else {
				noBoostLabel.setVisibility(View.GONE);
				boostView.setVisibility(View.VISIBLE);
				boostAdapter = new BoostIndexAdapter(GoalsActivity.this, boosts);
				// The adapter is cleared before the new one is set so the list is rebuilt from the
				// fresh result.
				boostView.setAdapter(null);
				boostView.setFastScrollEnabled(false);
				boostView.setAdapter(boostAdapter);
				boostView.setDivider(null);
				boostView.setSelector(android.R.color.transparent);
			}
			// Stops the spinner that loadBoosts started and fades the list view in.
			fadeBoostList(true);

		}

		@Override
		public void OnResponseListenerBoostFailure(String message) {
			// On failure only the spinner stops; the list stays hidden as fadeBoostList(false)
			// left it.
			spinner(false, R.id.boost_spinner);
		}
	};

	/**
	 * Karma posting after copying a shared goal; both outcomes are ignored.
	 */
	protected OnResponseListenerPostGoalKarmaInterface onResponseListenerPostKarma = new OnResponseListenerPostGoalKarmaInterface() {

		@Override
		public void OnResponseListenerPostGoalKarmaInterfaceSuccess() {
		}

		@Override
		public void OnResponseListenerPostGoalKarmaInterfaceFailure(String message) {
		}
	};

	/**
	 * Date of birth picker for dialog 999. The picker month starts at 0 and is stored plus one;
	 * only the day is zero-padded, so day 5 of month index 2 in year Y shows as "05/3/Y".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			dob_year = selectedYear;
			dob_month = selectedMonth + 1;
			dob_day = selectedDay;
			TextView tv = (TextView) findViewById(R.id.profile_DOBField);
			tv.setText(new StringBuilder().append(dob_day < 10 ? "0" : "")
					.append(dob_day).append("/").append(dob_month).append("/")
					.append(dob_year));
		}
	};

	/**
	 * First half of the reminder picker (dialog 997). The month is kept 0-based, as the picker
	 * gives it, and the time picker (dialog 996) opens next, so date and time are always chosen in
	 * that order.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerGoal = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			alert_year = selectedYear;
			alert_month = selectedMonth;
			alert_day = selectedDay;
			showDialog(996);
		}
	};

	/**
	 * Writes the reminder as "day MonthName year HH:MM" using the default locale's month names;
	 * for example day 7, month index 2, hour 9, minute 5 gives "7 March", then the year, then
	 * "09:05". saveGoal later splits this text on spaces, so the format must stay in step with it.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListenerGoal = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			alert_hours = selectedHour;
			alert_minutes = selectedMinute;
			String ah = new StringBuilder().append(alert_hours < 10 ? "0" : "")
					.append(alert_hours).toString();
			String am = new StringBuilder().append(alert_minutes < 10 ? "0" : "")
					.append(alert_minutes).toString();
			TextView tv = (TextView) findViewById(R.id.goal_checkinField);
			tv.setText(new StringBuilder().append(alert_day).append(" ")
					.append(new DateFormatSymbols().getMonths()[alert_month])
					.append(" ").append(alert_year).append(" ").append(ah)
					.append(":").append(am));
		}
	};

	/**
	 * Whether check-in notes go with the goal to the server; toggled on the share page and passed
	 * to the delete, complete and share requests.
	 */
	private boolean shareCheckinNotes = true;
	
	/**
	 * Set by the "mark complete" tick in the check-in wizard and read once by saveCheckin, which
	 * clears it again.
	 */
	private boolean completeGoal = false;

	public interface backInterfaceGoals{
		void handleBackInterface();
	}

	/**
	 * Facebook session changes are passed to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session,
				SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Reminder date and time being edited; the picker dialogs start from these values and write
	 * back into them.
	 */
	private int alert_year, alert_month, alert_day, alert_hours, alert_minutes;

	private AsyncTask<Void, Void, Void> mRegisterTask;
	private NotificationManager mNotificationManager;
	private String udid;

	private BroadcastReceiver receiver;

	/**
	 * True while a goal copied from the behaviours screen is being set up; it changes which wizard
	 * page opens, what saveGoal does afterwards and where back goes.
	 */
	private boolean cameFromBehaviours = false;
	
	/**
	 * Profile and goal ids of the copied goal, sent with PostGoalKarmaInterfaceJSON after the copy
	 * is saved and then reset to 0.
	 */
	private int sharedProfileId = 0;
	private int sharedGoalId = 0;
	
	
	/**
	 * Intent reused for every jump to BehavioursActivity; created on first use.
	 */
	private Intent behaviourIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View informationView = inflater.inflate(R.layout.activity_goals,
				frameLayout, false);
		frameLayout.addView(informationView);
		goalSurround = (ViewFlipper)findViewById(R.id.aade_surroundGoalFlipper);


		try {

			AADEUtil.putLastActivity("Goals");

			setTitlebarTitle((TextView) findViewById(R.id.titlebar_title));
			getTitlebarTitle().setText(getString(R.string.titlebar_title_mygoals));

			setNavigation(findViewById(R.id.navigation_block));

			setupAnimations();

			// Registered in onStart and unregistered in onStop, so GCM messages reach
			// completeProfileNow only while the screen is visible.
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String s = intent.getStringExtra("GCMMessage");
					completeProfileNow(s);
				}
			};

			profile = (Button) findViewById(R.id.titlebar_button_profile);
			profile.setVisibility(View.GONE);
			profile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showMyProfile();
				}
			});

			createProfile = (Button) findViewById(R.id.cyp_button);
			createProfile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showMyProfile();
				}
			});

			addGoal = (Button) findViewById(R.id.titlebar_button_add);
			addGoal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goalEditMode = false;
					goal_wizard();
				}
			});

			createGoalLower = (Button) findViewById(R.id.goal_createButtonLower);
			createGoalLower.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goalEditMode = false;
					goal_wizard();
				}
			});

			findShared = (Button) findViewById(R.id.goal_findButton);
			findShared.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					findGoal();
				}
			});
			

			back = (Button) findViewById(R.id.titlebar_button_back);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_handleBackCommon();
				}
			});
			back.setVisibility(View.GONE);

			finish = (Button) findViewById(R.id.titlebar_button_finish);
			finish.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_saveProfile();
				}
			});
			cancel.setVisibility(View.GONE);

			closeButton = (Button) findViewById(R.id.titlebar_button_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_handleBackCommon();
				}
			});
			closeButton.setVisibility(View.GONE);

			editButton = (Button) findViewById(R.id.titlebar_button_editGoal);
			editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goalEditMode = true;
					goal_wizard(currentGoal);
				}
			});
			editButton.setVisibility(View.GONE);


			goalButtons = (LinearLayout) findViewById(R.id.goal_createButtons);

			// Icons aade7_0_icon to aade7_6_icon are tagged with their type index; ids that do not
			// exist in the layout are skipped. Tapping one lists goals of that type, and tapping a
			// listed row opens the goal.
			for(int a=0;a<=6;a++){
				int resID = getResources().getIdentifier("aade7_" + a + "_icon", "id", getPackageName());
				ImageView aadeGoalButton = (ImageView) findViewById(resID);
				if(aadeGoalButton!=null){
					aadeGoalButton.setTag(a);
					aadeGoalButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							handleGoalSwitch(v, new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
									showMyGoal(view);
								}
							});
						}
					});
				}
			}


			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);

			// The shared store is created if needed and opened here; onPause closes it and
			// onResume opens it again.
			if(AADEHealth.datasource==null){
				AADEHealth.datasource = new AADEDatasource(this);
			}
			AADEHealth.datasource.open();

			// A profile with push set to 1 turns on community mode, which changes the buttons and
			// the complete flow for goals.
			if(AADEHealth.myProfile!=null){
				Log.v("current profile",", not null");
				currentProfile = AADEHealth.myProfile;
				if(currentProfile.getGoals()!=null){
					obtainAvailableGoalTypes();
					Log.v("current profile","obtain switches");
				}
				if(currentProfile.getPush()==1){
					communitySwitch = true;
				}
			} else {
				Log.v("current profile","null");
			}
			// The profile scroller is only filled for a profile whose getNully() is false.
			if(!currentProfile.getNully()){
				updateProfileScroller(AADEHealth.myProfile, pScroller, new View.OnClickListener() {
					public void onClick(View v) {
						showMyProfile();
					}
				});
			}

			goalListView = (ListView) findViewById(R.id.goals_listView);
			goalListView.setVisibility(View.VISIBLE);
			// The list adapter is created once and kept for the life of the activity.
			if(myGoalsAdapter==null){
				myGoalsAdapter = new MyGoalsIndexAdapter(this, new ArrayList<GoalListItem>(),false,true);
				goalListView.setFastScrollEnabled(true);
				goalListView.setAdapter(myGoalsAdapter);
				goalListView.setDivider(null);
			}
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			if(AADEHealth.myProfile!=null){
				uKarma = AADEHealth.myProfile.getKarma();
				unid = AADEHealth.myProfile.getUnid();
				facebookEmail = AADEHealth.myProfile.getEmail();
				facebookId = AADEHealth.myProfile.getFacebookId();
			}

			goalTypePane = (LinearLayout) findViewById(R.id.goal_typeSelectionPane);
			goalEditPane = (LinearLayout) findViewById(R.id.goal_editingPane);

			setupForms();

			// On screens 480 pixels high or less the no-goal text is made smaller.
			if (AADEHealth.screenHeight <= 480) {
				TextView NG = (TextView) findViewById(R.id.goal_noGoal);
				NG.setTextSize(AADEUtil.convertDpToPixels(12));
			}

			setUpMenu();
			_closeDrawer();

			// A profile that is still getNully() or has an empty token opens the profile form
			// straight away.
			if (AADEHealth.myProfile.getNully()) {
				showMyProfile();
			} else if(AADEHealth.myProfile.getToken().equals("")){
				showMyProfile();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			checkForRestart();
		}
	}


	/**
	 * Asks the server for the profile's karma; onResponseListenerMyKarma redraws the list and
	 * scroller when it arrives.
	 */
	private void updateMyKarma() {

		new LoadMyProfileKarmaJSON(this, onResponseListenerMyKarma,
				AADEHealth.myProfile).execute();
	}

	private void setupForms(){
		setupGoalWizard();
	}

	/**
	 * Sets up the five-page goal wizard: the page scroller with its dots, the seven type choices
	 * (tags 0 to 6), next and previous buttons, the three repeat choices (tags 1 to 3), the
	 * reminder picker, character limits, the finish button and the editing pane buttons.
	 */
	private void setupGoalWizard(){
		gScroller = (CustomHorizontalScroller_GoalWizard) findViewById(R.id.goalWizard_scroller);
		gScroller.removeAllViews();
		gScroller.setFeatureItems(((RelativeLayout) findViewById(R.id.goal_root)));
		gScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);

		gScroller.setObserver(new CustomHorizontalScroller_GoalWizard.CallbackObserver() {
			public void notifyDots(int pos) {
				updateDots(pos, R.id.goalWizard_dots, R.drawable.shape_whitecircle,
						R.drawable.shape_greycircle, false);
			}
		});

		for(int a=0;a<=6;a++){
			int resID = getResources().getIdentifier("goal_type" + a, "id", getPackageName());
			LinearLayout aadeGoalButton = (LinearLayout) findViewById(resID);
			if(aadeGoalButton!=null){
				aadeGoalButton.setTag(a);
				ImageView tick = (ImageView) findViewById(getResources().getIdentifier("goal_type" + a +"_tick", "id", getPackageName()));
				// The tick reflects currentGoalType so a reopened wizard shows the type last
				// chosen.
				if(currentGoalType ==a){
					tick.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
				} else {
					tick.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
				}
				aadeGoalButton.setOnClickListener(null);
				aadeGoalButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						handleGoalTypeSwitch(v);
					}
				});
			}
		}
		installNPNavigation(5, "goal_page", new View.OnClickListener() {
			public void onClick(View v) {
				gScroller.next();
			}
		},new View.OnClickListener() {
			public void onClick(View v) {
				gScroller.previous();
			}
		});
		for(int a=1;a<=3;a++){
			int resID = getResources().getIdentifier("goal_frequencyLayout" + a, "id", getPackageName());
			LinearLayout aadeGoalButton = (LinearLayout) findViewById(resID);
			if(aadeGoalButton!=null){
				aadeGoalButton.setTag(a);
				aadeGoalButton.setOnClickListener(null);
				aadeGoalButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						handleFrequencySwitch(v);
					}
				});
			}
		}
		
		// Reminder fields start at the current date and time; Calendar.MONTH is 0-based like the
		// picker expects.
		LinearLayout ci = (LinearLayout)findViewById(R.id.goal_checkin);
		Calendar c = Calendar.getInstance();
		alert_year = c.get(Calendar.YEAR);
		alert_month = c.get(Calendar.MONTH);
		alert_day = c.get(Calendar.DAY_OF_MONTH);
		alert_hours = c.get(Calendar.HOUR);
		alert_minutes = c.get(Calendar.MINUTE);

		ci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(997);
			}
		});

		// Character limits: name 25, accomplish and achieve 512 each, alert text 100.
		installLimit("goal_name", 25, "goal_name_count");
		installLimit("goal_accomplish", 512, "goal_accomplish_count");
		installLimit("goal_achieve", 512, "goal_achieve_count");
		installLimit("goal_alertText", 100, "goal_alertText_count");

		installButtonFunction(R.id.goal_page5_finish, new View.OnClickListener() {
			public void onClick(View v) {
				saveGoal();
			}
		});

		goalView = (ViewFlipper)findViewById(R.id.aade_goalFlipper);
		createGoal = (Button)findViewById(R.id.goal_createButton);
		createGoal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goalView.setDisplayedChild(1);
			}
		});

		LinearLayout dots = (LinearLayout) findViewById(R.id.goalWizard_dots);
		dots.removeAllViews();
		dots.addView(buildInfoDots(5, R.drawable.shape_whitecircle,R.drawable.shape_greycircle, Gravity.CENTER));

		gw_delete = (Button)findViewById(R.id.goal_deleteButton);
		gw_delete.setOnClickListener(null);
		gw_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteCurrentGoal();
			}
		});
		gw_unshare = (Button)findViewById(R.id.goal_unshareButton);
		gw_unshare.setOnClickListener(null);
		gw_unshare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goalEditModeView(goalEditMode);
				unShareGoal();
			}
		});
		gw_share = (Button)findViewById(R.id.goal_shareButton);
		gw_share.setOnClickListener(null);
		gw_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareGoal();
			}
		});
		gw_edit = (Button)findViewById(R.id.goal_editButton);
		gw_edit.setOnClickListener(null);
		gw_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goalView.setDisplayedChild(1);
			}
		});
		gw_complete = (Button)findViewById(R.id.goal_completeButton);
		gw_complete.setOnClickListener(null);
		gw_complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				completeCurrentGoal(true);
			}
		});

		gw_text = (TextView)findViewById(R.id.goal_editTextTopper);
	}

	/**
	 * After a login the goal types and profile scroller are refreshed from the new profile.
	 */
	@Override
	protected void _afterLogin(){
		super._afterLogin();
		obtainAvailableGoalTypes();
		updateProfileScroller(AADEHealth.myProfile, pScroller, new View.OnClickListener() {
			public void onClick(View v) {
				showMyProfile();
			}
		});
	}


	/**
	 * Removes currentGoal from the store, its alarm and the profile, then shows the list. The
	 * PendingIntent is built like the one in saveGoal, with the same receiver and the goal id as
	 * request code, so cancel finds and removes that alarm.
	 */
	private void localGoalDelete(){
		AADEHealth.datasource.deleteGoal(currentGoal);
		Intent notifyIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
		notifyIntent.putExtra("goalAlarm", currentGoal.getId());
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(),currentGoal.getId(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		AADEHealth.myProfile.removeGoal(currentGoal.getId());
		// currentGoal is cleared before the list refresh, so nothing after this line may read it.
		currentGoal = null;
		obtainAvailableGoalTypes();
		handleGoalSwitch(currentGoalType, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
				showMyGoal(view);
			}
		});
		goalView.setDisplayedChild(0);
		depth = backupView(goalSurround,0, R.string.titlebar_title_mygoals);
		showButtons(editButton, back, addGoal);
		hideButtons(closeButton, finish,cancel, report, editButton);
		setLastView(0);
		goalEditMode = false;
	}

	/**
	 * Opens the two-page check-in wizard for currentGoal unless its state is 1 or 2, in which case
	 * an error dialog is shown instead.
	 */
	private void checkIn_wizard(){
		if((currentGoal.getState()!=1) && (currentGoal.getState()!=2)){
			// The check-in is reported to analytics under the behaviour title with spaces removed.
			BehaviourListItem tmpB = AADEHealth.getBehaviourItem(currentGoal.getType());
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Goal").setAction("Checkin").setLabel(""+tmpB.getTitle().replace(" ", "")).build());
			Log.v("mTracker", "Goal->checkin->"+tmpB.getTitle().replace(" ", ""));
			depth = flipUp(goalSurround,4, R.string.checkin_wizardTitle);
			// Each check-in starts with no face chosen and the goal not marked complete.
			currentCheckinType = -1;
			completeGoal = false;
			hideButtons(profile, addGoal, editButton, back, cancel);
			showButtons(closeButton);
			LinearLayout dx = (LinearLayout) findViewById(R.id.checkin_dots);
			dx.removeAllViews();
			dx.addView(buildInfoDots(2, R.drawable.shape_whitecircle,R.drawable.shape_greycircle, Gravity.CENTER));
			iScroller = (CustomHorizontalScroller_Checkin) findViewById(R.id.checkin_scroller);
			iScroller.removeAllViews();
			iScroller.setFeatureItems(((RelativeLayout) findViewById(R.id.checkin_root)));
			iScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);

			iScroller.setObserver(new CustomHorizontalScroller_Checkin.CallbackObserver() {
				public void notifyDots(int pos) {
					updateDots(pos,R.id.checkin_dots, R.drawable.shape_whitecircle,
							R.drawable.shape_greycircle, false);
				}
			});
			// The scroller always starts on the first page.
			iScroller.flipToSlide(0);

			installLimit("checkin_note", 512, "checkin_note_count");

			LinearLayout cgc = (LinearLayout) findViewById(R.id.checkin_markGoalComplete);
			cgc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleCheckinComplete(v);
				}
			});

			installNPNavigation(2, "checkin_page", new View.OnClickListener() {
				public void onClick(View v) {
					iScroller.next();
				}
			},new View.OnClickListener() {
				public void onClick(View v) {
					iScroller.previous();
				}
			});

			installButtonFunction(R.id.checkin_page2_finish, new View.OnClickListener() {
				public void onClick(View v) {
					saveCheckin();
				}
			});

			// Each of the four face choices gets its handler; ids missing from the layout are
			// skipped.
			for(int a=4;a>=1;a--){
				int resID = getResources().getIdentifier("checkin_type" + a, "id", getPackageName());
				LinearLayout b = (LinearLayout) findViewById(resID);
				if(b!=null){
					b.setOnClickListener(null);
					b.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							handleCheckinTypeSwitch(v);
						}
					});
				}
			}
		} else {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.goal_complete_errorTitle))
			.setMessage(getResources().getString(R.string.goal_complete_errorText))
			.setPositiveButton(getResources().getString(R.string.button_ok), null).show();
		}
	}

	/**
	 * Shows one goal. With a list row v, the goal is looked up by the row's hidden id and becomes
	 * currentGoal. With only cg, the method still reads currentGoal, so callers set currentGoal to
	 * cg first. Both null does nothing. Passing cg counts as a refresh and uses closeDown instead
	 * of pushIn. overrideTransition skips the transition entirely.
	 */
	private void showMyGoal(View v, GoalListItem cg, boolean overrideTransition) {
		if((v!=null) || (cg!=null)){
			boolean inRefresh = false;
			if(cg!=null){
				inRefresh=true;
			}
			if(v!=null){
				String hid = getHid(v, R.id.hid);
				currentGoal = AADEHealth.datasource.getGoalById(hid);
			}

			TextView t = (TextView) findViewById(R.id.goal_subtext);
			Button ab = (Button) findViewById(R.id.goal_boostButton);

			// Same view as ab: its label and handler are always set, and the branches below only
			// change its visibility.
			Button gb = (Button) findViewById(R.id.goal_boostButton);
			gb.setText(getResources().getString(R.string.boost_mbutton));
			gb.setOnClickListener(null);
			gb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myBoosts_wizard();
				}
			});

			// In community mode the boost button is shown, and check-in is offered for every state
			// except 2 and 3.
			if(communitySwitch){
				Button gb1 = (Button) findViewById(R.id.goal_actionButton);
				ab.setVisibility(View.VISIBLE);
				if((currentGoal.getState()!=2) && (currentGoal.getState()!=3)){
					gb1.setVisibility(View.VISIBLE);
					gb1.setText(getResources().getString(R.string.goal_topText_check));
					gb1.setOnClickListener(null);
					gb1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							checkIn_wizard();
						}
					});
				}
				t.setText(getResources().getString(R.string.goal_topText_working));
			} else {
				Button gb1 = (Button) findViewById(R.id.goal_actionButton);
				ab.setVisibility(View.GONE);
				gb1.setVisibility(View.VISIBLE);
				// Without community mode the action button depends on state: 0 or 4 check in, 1
				// share, 2 unshare, any other state hides it and shows the karma.
				if((currentGoal.getState()==0) || (currentGoal.getState()==4)){
					gb1.setText(getResources().getString(R.string.goal_topText_check));
					gb1.setOnClickListener(null);
					gb1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							checkIn_wizard();
						}
					});
					t.setText(getResources().getString(R.string.goal_topText_working));
				} else if(currentGoal.getState()==1) {
					gb1.setText(getResources().getString(R.string.goal_editText_active_button4));
					gb1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							shareGoal();
						}
					});
					ab.setVisibility(View.GONE);
					t.setText(getResources().getString(R.string.goal_topText_complete));
				} else if(currentGoal.getState()==2) {
					gb1.setText(getResources().getString(R.string.goal_editText_active_button5));
					gb1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							unShareGoal();
						}
					});
					t.setText(getResources().getString(R.string.goal_topText_pp)+" "+String.valueOf(currentGoal.getKarma()));
				} else {
					gb1.setVisibility(View.GONE);
					t.setText(getResources().getString(R.string.goal_topText_pp)+" "+String.valueOf(currentGoal.getKarma()));
				}
			}

			TextView t1 = (TextView) findViewById(R.id.goal_title);
			t1.setText(currentGoal.getName());

			TextView t2 = (TextView) findViewById(R.id.goal_accomplishText);
			t2.setText(currentGoal.getAccomplish());

			TextView t3 = (TextView) findViewById(R.id.goal_barriers);
			t3.setText(currentGoal.getBarriers());

			TextView t4 = (TextView) findViewById(R.id.goal_reminder);

			// The reminder block is only filled when the goal has a reminder; otherwise the view
			// keeps its previous text.
			ReminderListItem r = currentGoal.getReminder();
			if(r!=null){
				t4.setText(
						getResources().getString(R.string.goal_topText_fro)+" "+AADEUtil.convertDate(r.getReminderTime())+" \n"+
								getResources().getString(R.string.goal_topText_ru)+" "+AADEUtil.convertRepeat(r.getRepeat(), this)+"\n"+
								getResources().getString(R.string.goal_topText_alert)+" \""+r.getAlert()+"\"");
			}

			ImageView iv = (ImageView) findViewById(R.id.goal_icon);
			// The icon name is built from the type plus one, so type 0 uses "mod1_icon_full".
			iv.setImageResource(
					AADEUtil.getImageId(
							this,

							"mod" + Integer.toString((currentGoal.getType() + 1)) + "_icon_full"));

			myGoalCheckCheckins();

			// A refresh (cg given) closes down to the detail layer, a row tap pushes it in, and
			// overrideTransition leaves the flipper as it is.
			if(overrideTransition==false){
				if(inRefresh == false){
					depth = pushIn(goalSurround,2, R.string.titlebar_title_mygoals);
				} else {
					depth = closeDown(goalSurround,2, R.string.titlebar_title_mygoals);
				}
			} 
			hideButtons(profile, addGoal, cancel, closeButton);
			showButtons(back, editButton);
		}
	}


	/**
	 * Row tap entry point: the goal is looked up from the row and shown with a transition.
	 */
	private void showMyGoal(View v) {
		showMyGoal(v,null, false);
	}


	/**
	 * Shows the check-in graph only when currentGoal has a check-in list; tapping the graph opens
	 * the full list. With no list the graph area is left empty and its title hidden.
	 */
	private void myGoalCheckCheckins() {
		LinearLayout gg = (LinearLayout) findViewById(R.id.goal_graph);
		LinearLayout gTitle = (LinearLayout) findViewById(R.id.goal_graphTitle);
		gg.removeAllViews();
		ImageView ir = (ImageView) findViewById(R.id.goal_arrow);
		if(currentGoal.getCheckIns()!=null){
			ir.setVisibility(View.VISIBLE);
			gg.addView(drawCheckinGraph(currentGoal,10));
			gg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showCheckinList();
				}
			});
			gTitle.setVisibility(View.VISIBLE);
		} else {
			ir.setVisibility(View.GONE);
			gTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens layer 3 with a graph and one inflated row per check-in, showing its converted date and
	 * a level icon named "checkin_" plus the level. Rows with an empty note hide the note button;
	 * tapping a row opens its details.
	 */
	private void showCheckinList() {
		depth = flipUp(goalSurround,3,R.string.checkin_titleBar);
		showButtons(closeButton);
		hideButtons(editButton, cancel, back);
		LinearLayout gg = (LinearLayout) findViewById(R.id.checkin_graph);
		gg.removeAllViews();
		gg.addView(drawCheckinGraph(currentGoal,8));
		LinearLayout list = (LinearLayout) findViewById(R.id.checkin_wrapper);
		list.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i=0;i<currentGoal.getCheckIns().size();i++){
			final CheckInListItem c = currentGoal.getCheckIns().get(i);
			View vi = inflater.inflate(R.layout.list_checkins, null);
			TextView nameV = (TextView)vi.findViewById(R.id.checkin_text);
			nameV.setText(AADEUtil.convertDate(currentGoal.getCheckIns().get(i).getCheckInTime()));
			ImageView iv = (ImageView) vi.findViewById(R.id.checkin_icon);
			iv.setImageResource(
					AADEUtil.getImageId(
							this,
							"checkin_" + c.getLevel()));

			if(c.getNote().equals("")){
				TextView cib = (TextView)vi.findViewById(R.id.checkin_button);
				if(cib!=null){
					cib.setVisibility(View.GONE);
				}
			}

			vi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showCheckinDetails(c,5);
				}
			});
			list.addView(vi);
		}

	}
	
	@Override
	void showCheckinDetails(final CheckInListItem c, int flip) {
		depth =  pushIn(goalSurround,5, R.string.checkin_titleBarDetails);
		showButtons(back);
		hideButtons(closeButton, report);
		TextView id = (TextView) findViewById(R.id.checkin_detail_date);
		id.setText(c.getCheckInTime());
		TextView notes = (TextView) findViewById(R.id.checkin_detail_notes);
		notes.setText(c.getNote());
		ImageView iv = (ImageView) findViewById(R.id.checkin_detail_icon);
		iv.setImageResource(
				AADEUtil.getImageId(
						this,
						"checkin_" + c.getLevel() + "_large"));
	}

	/**
	 * Edit path: resets the wizard, then fills it from gi. setLastView(4) tells the goal listener
	 * to close the check-in layer after the save succeeds.
	 */
	private void goal_wizard(GoalListItem gi) {
		goal_wizard();
		setLastView(4);
		setField("goal_name",gi.getName());
		setField("goal_accomplish",gi.getAccomplish());
		setField("goal_achieve",gi.getBarriers());
		ReminderListItem ri = gi.getReminder();
		if(ri!=null){
			setField("goal_alertText",ri.getAlert());
			// The stored repeat value ticks the matching frequency option and sets
			// currentFrequency.
			handleFrequencySwitch(ri.getRepeat());
		}
		Calendar c = Calendar.getInstance();

		// A goal copied from the behaviours screen gets the current moment as its reminder, with a
		// 1-based month; an own goal shows its stored reminder, so it must have one.
		if(cameFromBehaviours){
			alert_year = c.get(Calendar.YEAR);
			alert_month = c.get(Calendar.MONTH) + 1;
			alert_day = c.get(Calendar.DATE);
			alert_hours = c.getTime().getHours();
			alert_minutes = c.getTime().getMinutes();
			setText("goal_checkinField",AADEUtil.convertDate(new StringBuilder(alert_day + "/" + alert_month + "/" + alert_year + " " + alert_hours +":" + alert_minutes).toString()));
		} else {
			setText("goal_checkinField",AADEUtil.convertDate(gi.getReminder().getReminderTime()));
		}

		// The edit pane is shown only when goalEditMode is already true.
		goalEditModeView(goalEditMode);
		gw_unshare.setVisibility(View.GONE);
		gw_share.setVisibility(View.GONE);
		// Button states follow the goal: completed (1) cannot be completed again; shared (2)
		// outside community mode can only be unshared; every other state enables all three.
		if(currentGoal==null){
			gw_edit.setEnabled(true);
			gw_complete.setEnabled(true);
			gw_delete.setEnabled(true);
			gw_text.setText(getResources().getString(R.string.goal_editText_active));
		} else if(currentGoal.getState()==1){
			gw_edit.setEnabled(true);
			gw_complete.setEnabled(false);
			gw_delete.setEnabled(true);
			gw_text.setText(getResources().getString(R.string.goal_editText_active));
		} else if(currentGoal.getState()==2){
			if(communitySwitch){
				gw_unshare.setVisibility(View.GONE);
				gw_edit.setEnabled(true);
				gw_complete.setEnabled(false);
				gw_delete.setEnabled(true);
			} else {
				gw_edit.setEnabled(false);
				gw_complete.setEnabled(false);
				gw_delete.setEnabled(false);
				gw_unshare.setVisibility(View.VISIBLE);
			}
			gw_text.setText(getResources().getString(R.string.goal_editText_sharedMsg));
		} else {
			gw_edit.setEnabled(true);
			gw_complete.setEnabled(true);
			gw_delete.setEnabled(true);
			gw_text.setText(getResources().getString(R.string.goal_editText_complete));
		}
		showButtons(back);
		hideButtons(report);

	}


	/**
	 * Opens the boosts layer (7) for currentGoal and starts loading its boosts.
	 */
	private void myBoosts_wizard(){
		TextView tv = (TextView)findViewById(R.id.bb_goal);
		tv.setText(currentGoal.getName());

		depth =  flipUp(goalSurround,7,R.string.goal_titleBar);
		loadBoosts();
		showButtons(closeButton);
		hideButtons(profile, addGoal, editButton);
	}

	/**
	 * Hides the list and shows the spinner before the request, so the screen stays in a loading
	 * state until onResponseListenerBoost answers.
	 */
	private void loadBoosts(){
		fadeBoostList(false);
		new LoadBoostsJSON(GoalsActivity.this, onResponseListenerBoost, AADEHealth.myProfile.getUnid(), currentGoal.getUnid()).execute();
	}

	/**
	 * Accepts boost v for currentGoal; the final 0 marks accept, while actuallyRejectBoost sends
	 * 1. The list reloads from the listener.
	 */
	protected View.OnClickListener myBoosts_accept(int v) {
		new PostARBoostJSON(GoalsActivity.this, onResponseListenerARBoost, currentGoal.getUnid(), AADEHealth.myProfile.getUnid(), v, 0).execute();
		return null;
	}

	/**
	 * Rejecting is confirmed first; only the Delete button sends it.
	 */
	protected View.OnClickListener myBoosts_reject(final int v) {

		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.boost_title))
		.setMessage(getResources().getString(R.string.boost_rejectMsg))
		.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				actuallyRejectBoost(v);
			}
		}).setNegativeButton(getResources().getString(R.string.button_cancel), null).show();

		return null;
	}

	private void actuallyRejectBoost(int v){
		new PostARBoostJSON(GoalsActivity.this, onResponseListenerARBoost, currentGoal.getUnid(), AADEHealth.myProfile.getUnid(), v, 1).execute();
	}

	/**
	 * false hides the list and starts the spinner; true stops the spinner and fades the list in
	 * from transparent over 500 ms.
	 */
	private void fadeBoostList(boolean f) {
		ListView ll = (ListView) findViewById(R.id.boost_list);
		if (f == false) {
			ll.setVisibility(View.GONE);
			spinner(true, R.id.boost_spinner);
		} else {
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setDuration(500);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationEnd(Animation arg0) {
				}
			});
			spinner(false, R.id.boost_spinner);
			ll.setVisibility(View.VISIBLE);
			ll.startAnimation(anim);
		}
	}

	/**
	 * Starts a new goal: logs the event, clears every field, clears the repeat ticks, marks the
	 * current type and opens the wizard layer at page 0. A copied goal goes straight to the form
	 * (child 1), skipping type selection.
	 */
	private void goal_wizard(){

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Goal").setAction("Create").setLabel("").build());
		Log.v("mTracker", "Goal->create");
		if(cameFromBehaviours){
			goalView.setDisplayedChild(1);
		} else {
			goalView.setDisplayedChild(0);
		}
		goalEditModeView(goalEditMode);

		setField("goal_name","");
		setField("goal_accomplish","");
		setField("goal_achieve","");
		setField("goal_alertText","");
		setText("goal_checkinField",getResources().getString(R.string.goals_startDate));

		handleFrequencySwitch(null);
		for(int a=0;a<=6;a++){
			int resID = getResources().getIdentifier("goal_type" + a, "id", getPackageName());
			LinearLayout aadeGoalButton = (LinearLayout) findViewById(resID);
			if(aadeGoalButton!=null){
				aadeGoalButton.setTag(a);
				ImageView tick = (ImageView) findViewById(getResources().getIdentifier("goal_type" + a +"_tick", "id", getPackageName()));
				if(currentGoalType ==a){
					tick.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
				} else {
					tick.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
				}
			}
		}
		gScroller.flipToSlide(0);
		depth =  flipUp(goalSurround,1,R.string.goal_titleBar);
		showButtons(closeButton);
		hideButtons(profile, addGoal, editButton);

	}

	/**
	 * Asks first; a goal in state 1 is deleted only on the phone, any other goal is deleted on the
	 * server (code 3) and removed locally by the listener once that succeeds.
	 */
	private void deleteCurrentGoal(){
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.goal_deleteTitle))
		.setMessage(getResources().getString(R.string.goal_deleteText))
		.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(currentGoal.getState()==1){
					localGoalDelete();
				} else {
					new GoalInterfaceJSON(GoalsActivity.this, onResponseListenerGoalInterface, unid, currentGoal, shareCheckinNotes, 3).execute();
				}
			}
		}).setNegativeButton(getResources().getString(R.string.button_cancel), null).show();
	}

	/**
	 * show is true for the edit pane's complete button, which asks first; saveCheckin passes false
	 * because the user already confirmed in the check-in wizard.
	 */
	private void completeCurrentGoal(boolean show){
		if(show){
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.goal_completeTitle))
			.setMessage(getResources().getString(R.string.goal_completeText))
			.setPositiveButton("Mark Complete", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					actuallyCompleteGoal();
					// From the edit pane there is no check-in layer to close: the goal shows.
					depth = closeDown(goalSurround,2, R.string.titlebar_title_mygoals);
				}
			}).setNegativeButton(getResources().getString(R.string.button_cancel), null).show();
		} else {
			actuallyCompleteGoal();
		}
	}

	/**
	 * In community mode the goal is sent as complete (code 1) and stored as state 2; otherwise it
	 * is only stored as state 1. The list and detail are then redrawn and the check-in layer
	 * closed.
	 */
	private void actuallyCompleteGoal(){
		if(communitySwitch){
			new GoalInterfaceJSON(GoalsActivity.this, onResponseListenerGoalInterface, unid, currentGoal, shareCheckinNotes, 1).execute();
			AADEHealth.datasource.setGoalStatus(currentGoal.getId(), "2");
			currentGoal.setState(2);
		} else {
			AADEHealth.datasource.setGoalStatus(currentGoal.getId(), "1");
			currentGoal.setState(1);
		}
		handleGoalSwitch(currentGoalType, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
				showMyGoal(view);
			}
		});
		showMyGoal(null, currentGoal,false);
		depth = closeDown(goalSurround,4, R.string.titlebar_title_mygoals);
		showButtons(editButton, back);
		goalEditMode = false;
	}

	/**
	 * true shows the editing pane, false the type selection pane; exactly one of the two is
	 * visible.
	 */
	private void goalEditModeView(boolean m){
		if(m){
			goalTypePane.setVisibility(View.GONE);
			goalEditPane.setVisibility(View.VISIBLE);
		} else {
			goalTypePane.setVisibility(View.VISIBLE);
			goalEditPane.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets an EditText found by its resource name; a name with no matching view is ignored.
	 */
	private void setField(String resourceName, String val){
		int resID = getResources().getIdentifier(resourceName, "id", getPackageName());
		EditText editBox = (EditText)findViewById(resID);
		if(editBox!=null){
			editBox.setText(val);
		}
	}

	/**
	 * Same as setField for any TextView, used for the reminder text.
	 */
	private void setText(String resourceName, String val){
		int resID = getResources().getIdentifier(resourceName, "id", getPackageName());
		TextView editBox = (TextView)findViewById(resID);
		if(editBox!=null){
			editBox.setText(val);
		}
	}

	/**
	 * Saves a check-in once a face is chosen. The time text is built from now with a 24-hour hour:
	 * 3:07 pm on day 5 of month index 9 gives "5/10/", the year, then " 15:07".
	 */
	private void saveCheckin(){
		if(checkCheckinIsFilled()){
			EditText note = (EditText) findViewById(R.id.checkin_note);

			Calendar c = Calendar.getInstance();
			alert_year = c.get(Calendar.YEAR);
			alert_month = c.get(Calendar.MONTH);
			alert_day = c.get(Calendar.DAY_OF_MONTH);
			int tmpMonth = c.get(Calendar.MONTH) + 1;

			boolean pm = false;
			// Calendar.HOUR is 0 to 11, so 12 is added in the afternoon.
			if(c.get(Calendar.AM_PM)==1){
				pm=true;
			}
			int tmpHr = c.get(Calendar.HOUR);
			int tmpMin =  c.get(Calendar.MINUTE);
			if(pm){
				tmpHr+=12;
			}

			String tmpHrString = new StringBuilder().append(tmpHr < 9 ? "0" : "")
					.append( tmpHr ).toString();
			String tmpMinString = new StringBuilder().append(tmpMin < 9 ? "0" : "")
					.append(tmpMin ).toString();

			CheckInListItem cli = AADEHealth.datasource.createCheckin(
					String.valueOf(currentGoal.getId()),
					currentGoal.getName(), 
					String.valueOf(c.get(Calendar.DATE))+
					"/"+
					String.valueOf(new StringBuilder().append(tmpMonth < 9 ? "0" : "")
							.append( tmpMonth ).toString())+
							"/"+
							String.valueOf(c.get(Calendar.YEAR))+" "+
							String.valueOf(tmpHrString)+":"+
							String.valueOf(tmpMinString),
							String.valueOf(currentCheckinType),
							note.getText().toString());
			// Completing runs before the check-in is added to the item, so the completed state is
			// already set when the check-in is sent.
			if(completeGoal){
				completeCurrentGoal(false);
			}
			currentGoal.addCheckIn(cli);	

			// With push on, the check-in goes to the server (code 0), and a completing check-in
			// also sends code 2.
			if(currentProfile.getPush()==1){
				new GoalInterfaceJSON(GoalsActivity.this, onResponseListenerGoalInterface, unid, currentGoal,true,0).execute();
				if(completeGoal){
					new GoalInterfaceJSON(GoalsActivity.this, onResponseListenerGoalInterface, unid, currentGoal,true,2).execute();
				}
			}
			myGoalCheckCheckins();
			completeGoal = false;
			_handleBackCommon();
		}
	}

	/**
	 * Without a filled profile a notice is shown, and confirming it still sends a share request
	 * (code 2). Otherwise the share page (layer 8) opens with its share button and the notes tick.
	 */
	private void shareGoal(){
		if(currentProfile.getNully()){
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.profile_required))
			.setMessage(getResources().getString(R.string.profile_requiredTxt))
			.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {



					try{
						new GoalInterfaceJSON(GoalsActivity.this, onResponseListenerGoalInterface, unid, currentGoal, false, 2).execute();

					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}).show();
		} else {
			depth =  flipUp(goalSurround,8, R.string.share_wizardTitle);
			showButtons(cancel);
			hideButtons(back, report, editButton);
			shareGoal = (Button) findViewById(R.id.share_button);
			shareGoal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					shareGoalNow();
				}
			});
			LinearLayout sc = (LinearLayout)findViewById(R.id.share_checkins);
			sc.setOnClickListener(null);
			sc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleShareCheckinSwitch(v);
				}
			});
		}
	}

	/**
	 * Asks before sending code 1 without notes; the listener then sets the new state.
	 */
	private void unShareGoal(){
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.unshare_title))
		.setMessage(getResources().getString(R.string.unshare_message))
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new GoalInterfaceJSON(GoalsActivity.this, onResponseListenerGoalInterface, unid, currentGoal, false, 1).execute();
			}
		}).setNegativeButton("No", null).show();


	}

	/**
	 * Sends the share (code 2) with the notes choice; the listener stores the returned server id
	 * and state.
	 */
	private void shareGoalNow(){
		if(currentGoal.getUnid()>0)
		{
			new GoalInterfaceJSON(GoalsActivity.this, onResponseListenerGoalInterface, unid, currentGoal,shareCheckinNotes,2).execute();
		}
		else 
		{
			new GoalInterfaceJSON(GoalsActivity.this, onResponseListenerGoalInterface, unid, currentGoal,shareCheckinNotes,2).execute();
		}
	}

	/**
	 * Validates the form, creates or updates the goal, schedules its reminder alarm, refreshes the
	 * list and, with push on, sends the goal to the server.
	 */
	private void saveGoal(){
		if(checkGoalIsFilled()){

			EditText name = (EditText) findViewById(R.id.goal_name);
			EditText accomplish = (EditText) findViewById(R.id.goal_accomplish);
			EditText achieve = (EditText) findViewById(R.id.goal_achieve);
			EditText alert = (EditText) findViewById(R.id.goal_alertText);
			TextView checkinDate = (TextView) findViewById(R.id.goal_checkinField);
			// The reminder text "7 March", year and time is split on spaces and rebuilt as "7/",
			// the converted month, "/", the year, a space and the time.
			String[] dismantle = checkinDate.getText().toString().split(" ");
			String dx = dismantle[0]+"/"+AADEUtil.convertMonth(this, dismantle[1].trim())+"/"+dismantle[2]+" "+dismantle[3];
			if(!goalEditMode){
				currentGoal = AADEHealth.datasource.createGoal("0", 
						"0", 
						String.valueOf(currentGoalType), 
						"0", 
						name.getText().toString(), 
						accomplish.getText().toString(), 
						achieve.getText().toString(), 
						"0", 
						alert.getText().toString(), 
						String.valueOf(currentFrequency), 
						dx);
				AADEHealth.myProfile.addGoal(currentGoal);
			} else {
				currentGoal = AADEHealth.datasource.updateGoal(currentGoal.getId(), 
						"0", 
						String.valueOf(currentGoalType), 
						"0", 
						name.getText().toString(), 
						accomplish.getText().toString(), 
						achieve.getText().toString(), 
						String.valueOf(currentGoal.getState()), 
						alert.getText().toString(), 
						String.valueOf(currentFrequency), 
						dx);
				AADEHealth.myProfile.updateGoal(currentGoal);
			}
			currentProfile =AADEHealth.myProfile;

			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			try {
				// The stored reminder time is read as "dd/MM/yyyy HH:mm"; if it cannot be parsed
				// no alarm is set.
				Date date = formatter.parse(currentGoal.getReminder().getReminderTime());
				// repeat: 1 = daily, 2 = weekly, 3 = every 30 days
				long interval = 0;
				int iType = currentGoal.getReminder().getRepeat();
				if(iType==1){
					interval = AlarmManager.INTERVAL_DAY;
				} else if(iType==2){
					// Weekly and 30-day repeats are whole multiples of the day interval; any other
					// repeat leaves the interval at 0.
					interval = AlarmManager.INTERVAL_DAY * 7;
				} else if(iType==3){
					interval = AlarmManager.INTERVAL_DAY * 30;
				}


				Intent notifyIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
				notifyIntent.putExtra("goalAlarm", currentGoal.getId());
				PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(),currentGoal.getId(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, date.getTime(), sender);
				// Both calls use the same PendingIntent, so the repeating alarm replaces the
				// one-shot alarm set just before.
				am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime(), interval, sender);

			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			obtainAvailableGoalTypes();
			handleGoalSwitch(currentGoalType, new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av,View view, int pos,long id) {
					showMyGoal(view);
				}
			});
			myGoalCheckCheckins();

			goalEditMode = false;
			if(currentProfile.getPush()==1){
				// The goal is sent with its current state as the action code.
				new GoalInterfaceJSON(GoalsActivity.this, onResponseListenerGoalInterface, unid, currentGoal,true,currentGoal.getState()).execute();
			}

			// A copied goal returns to the list with a confirmation, and the karma for the shared
			// goal is posted before its ids are reset.
			if(cameFromBehaviours){
				cameFromBehaviours = false;
				showNavMessage(getResources().getString(R.string.goal_createdMsg));
				depth = closeDown(goalSurround,0, R.string.titlebar_title_mygoals);
				showButtons(addGoal);
				hideButtons(back, editButton);
				new PostGoalKarmaInterfaceJSON(GoalsActivity.this,onResponseListenerPostKarma, sharedGoalId, sharedProfileId).execute();
				sharedProfileId = 0;
				sharedGoalId = 0;
			} else {
				_handleBackCommon();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 999:
			dialog = new DatePickerDialog(this, datePickerListener, dob_year,
					dob_month, dob_day);
			break;
		case 996:
			dialog = new TimePickerDialog(this, timePickerListenerGoal,
					alert_hours, alert_minutes, true);
			break;
		case 997:
			dialog = new DatePickerDialog(this, datePickerListenerGoal,
					alert_year, alert_month, alert_day);
			break;
		}
		return dialog;
	}


	/**
	 * Ticks the type whose tag matches v and stores it in currentGoalType; the other six are shown
	 * as ghosts.
	 */
	private void handleGoalTypeSwitch(View v){
		for(int a=0;a<=6;a++){
			int resID = getResources().getIdentifier("goal_type" + a + "_tick", "id", getPackageName());
			ImageView aadeGoalButton = (ImageView) findViewById(resID);
			if(a==Integer.parseInt(v.getTag().toString())){
				aadeGoalButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
				currentGoalType =a;
			} else {
				aadeGoalButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
			}
		}
	}

	/**
	 * Flips the notes choice and its tick; it starts as true.
	 */
	private void handleShareCheckinSwitch(View v){
		ImageView aadeDType = (ImageView)v.findViewById(R.id.share_checkins_tick);

		if(shareCheckinNotes){
			aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
			shareCheckinNotes = false;
		} else {
			aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
			shareCheckinNotes = true;
		}
	}

	/**
	 * A null view clears all three ticks and leaves currentFrequency unchanged; otherwise the
	 * tagged option (1 daily, 2 weekly, 3 every 30 days) is ticked and stored.
	 */
	private void handleFrequencySwitch(View v){
		for(int a=1;a<=3;a++){
			int resID = getResources().getIdentifier("goal_frequencyIcon" + a, "id", getPackageName());
			ImageView aadeDType = (ImageView) findViewById(resID);
			if(v==null){
				aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
			} else if(a==Integer.parseInt(v.getTag().toString())){
				aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
				currentFrequency =a;
			} else {
				aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
			}
		}
		profileRequiresSave = true;
	}

	/**
	 * Same as above for a stored repeat value; a value outside 1 to 3 clears all ticks without
	 * changing currentFrequency.
	 */
	private void handleFrequencySwitch(int i){
		for(int a=1;a<=3;a++){
			int resID = getResources().getIdentifier("goal_frequencyIcon" + a, "id", getPackageName());
			ImageView aadeDType = (ImageView) findViewById(resID);
			if(a==i){
				aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
				currentFrequency =i;
			} else {
				aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
			}
		}
		profileRequiresSave = true;
	}

	/**
	 * Face tags are the strings "1" to "4"; the level stored is 4 minus the tag, so tag 1 gives 3
	 * and tag 4 gives 0. The chosen face gets its plain icon, the others their "tint" icons.
	 */
	private void handleCheckinTypeSwitch(View v){
		for(int a=1;a<=4;a++){
			int resID = getResources().getIdentifier("checkin_button" + a + "_tick", "id", getPackageName());
			ImageView ct = (ImageView)findViewById(resID);
			if(v.getTag().equals(String.valueOf(a))){
				resID = getResources().getIdentifier("checkin_emoticon" + a, "drawable", getPackageName());
				currentCheckinType = (4 - a);
			} else {
				resID = getResources().getIdentifier("checkin_emoticon" + a + "tint", "drawable", getPackageName());
			}
			ct.setBackgroundDrawable(getResources().getDrawable(resID));
		}
	}

	/**
	 * Turning completion on needs a confirmation; turning it off happens at once.
	 */
	private void handleCheckinComplete(final View v){

		final ImageView aadeCheckinGoalComplete = (ImageView)findViewById(R.id.checkin_markGoalComplete_tick);
		if(!completeGoal){
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.checkin_markComplete))
			.setMessage(getResources().getString(R.string.checkin_markCompleteWarning))
			.setPositiveButton("Mark complete", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					aadeCheckinGoalComplete.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
					completeGoal = true;
				}
			}).setNegativeButton(getResources().getString(R.string.button_cancel), null).show();



		} else {
			aadeCheckinGoalComplete.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
			completeGoal = false;
		}



	}


	/**
	 * Checks the fields in form order and reports only the first missing one. The reminder counts
	 * as missing while it still shows the goals_startDate text, and a currentFrequency of 0 means
	 * no repeat was chosen.
	 */
	private boolean checkGoalIsFilled(){
		EditText name = (EditText) findViewById(R.id.goal_name);
		EditText accomplish = (EditText) findViewById(R.id.goal_accomplish);
		EditText achieve = (EditText) findViewById(R.id.goal_achieve);
		EditText alert = (EditText) findViewById(R.id.goal_alertText);
		TextView checkinDate = (TextView) findViewById(R.id.goal_checkinField);
		String msg = "";
		if(name.getText().toString().equals("")){
			msg = msg + getResources().getString(R.string.goal_incomplete_name);
		} else if(accomplish.getText().toString().equals("")){
			msg = msg + getResources().getString(R.string.goal_incomplete_accomplish);
		} else if(achieve.getText().toString().equals("")){
			msg = msg + getResources().getString(R.string.goal_incomplete_achieve);
		} else if(alert.getText().toString().equals("")){
			msg = msg + getResources().getString(R.string.goal_incomplete_alert);
		} else if((checkinDate.getText().toString().equals("")) || (checkinDate.getText().toString().equals(getResources().getString(R.string.goals_startDate)))){
			msg = msg + getResources().getString(R.string.goal_incomplete_reminderDate);
		} else if(currentFrequency ==0){
			msg = msg + getResources().getString(R.string.goal_incomplete_reminder);
		}
		if(!msg.equals("")){
			msg = getResources().getString(R.string.incomplete_generalMsg)+ " - "+ msg;
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.goal_incomplete_title))
			.setMessage(msg)
			.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only the face choice is required; -1 means none was picked.
	 */
	private boolean checkCheckinIsFilled(){
		String msg = "";
		if(currentCheckinType ==-1){
			msg = msg + getResources().getString(R.string.checkin_incomplete_level);
		} 
		if(!msg.equals("")){
			msg = getResources().getString(R.string.incomplete_generalMsg)+ " - "+ msg;
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.checkin_incomplete_title))
			.setMessage(msg)
			.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends the profile fields, the server id and the token, but only when the profile is not
	 * getNully(); the answer goes to onResponseListenerProfileInterfaceGoalReturn.
	 */
	private void updateUserProfileOnServerShareGoal() {

		if( ! currentProfile.getNully()) {

			new Profile_JSONInterface(
					GoalsActivity.this,
					onResponseListenerProfileInterfaceGoalReturn,
					currentProfile.getAbout(),
					currentProfile.getDiabetesType(),
					currentProfile.getDOB(),
					facebookId,
					currentProfile.getFirstname(),
					currentProfile.getLastname(),
					currentProfile.getPhotoType(),
					2,facebookEmail,unid, communitySwitch,false,currentProfile.getToken(),"",0,0,0,0).execute();

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}
	

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (exception instanceof FacebookOperationCanceledException
				|| exception instanceof FacebookAuthorizationException) {
			new AlertDialog.Builder(this)
			.setTitle(
					getResources()
					.getString(R.string.facebook_titleBar))
					.setMessage(
							getResources()
							.getString(
									R.string.facebook_noPermissionGiven))
									.setPositiveButton(
											getResources().getString(
													R.string.button_ok), null).show();
		}
		updateUI();
	}

	@Override
	public void onBackPressed() {
		_handleBackCommon();
	}

	/**
	 * The shared store is closed on every pause; onResume opens it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (AADEHealth.datasource != null) {
			AADEHealth.datasource.close();
		}
	}

	@Override
	protected void withinActivitySwitch(int i, String touched) {
		super.withinActivitySwitch(i, touched);
		if (i == 999) {
			goal_wizard();
		} else {
			currentGoalType = i;
			handleGoalSwitch(currentGoalType, new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av,View view, int pos, long id) {
					showMyGoal(view);
				}
			});
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Community")
					.setAction("Goal").setLabel(touched)
					.build());
			Log.v("mTracker", "goal->view->"+touched);

		}
		_closeDrawer();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AADEHealth.datasource != null) {
			AADEHealth.datasource.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AADEHealth.datasource != null) {
			AADEHealth.datasource.open();
		}
		checkForRestart();
		Intent intent = getIntent();
		checkInformationIntent(intent);
		// A getNully() profile opens the profile form when online and once per activity; offline,
		// the user is sent to Information_Activity and this screen ends.
		if (AADEHealth.myProfile.getNully()) {
			if (isConnectingToInternet()) {
				if (!alreadyShowingProfile) {
					showMyProfile();
					alreadyShowingProfile = true;
				}
				if (!alreadyShowingProfile) {
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getResources().getString(R.string.server_noProfileFirstTimeTitle))
					.setMessage(
							getResources().getString(
									R.string.server_noProfileFirstTime))
									.setPositiveButton(getResources().getString(R.string.button_ok), null).show();
				}
			} else {
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(getResources().getString(R.string.server_errorTitle))
				.setMessage(getResources().getString(R.string.server_errorProfileFirstTime))
				.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(getApplicationContext(), Information_Activity.class);
						startActivity(i);
						finish();
					}
				}).show();
			}
		} else {
			// With at least one goal the intro text changes and the create buttons are hidden.
			if (AADEHealth.myProfile.getGoals() != null) {
				if (AADEHealth.myProfile.getGoals().size() > 0) {
					TextView tv = (TextView) findViewById(R.id.goal_noGoal);
					tv.setText(getResources().getString(R.string.goal_progressing));
					goalButtons.setVisibility(View.GONE);
				}
			}
		}
		updateMyKarma();
	}

	@Override
	protected boolean _handleBackCommon() {
		if(super._handleBackCommon()){
			if(cameFromBehaviours){
				if(behaviourIntent==null){
					behaviourIntent = new Intent(getApplicationContext(), BehavioursActivity.class);
				}
				depth = closeDown(goalSurround,0, R.string.titlebar_title_mygoals);
				showButtons(addGoal);
				hideButtons(back, editButton);
				cameFromBehaviours = false;
				behaviourIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(behaviourIntent);
			} else if(goalSurround.getDisplayedChild()==1){
				goalEditMode = false;
				depth = closeDown(goalSurround,0, R.string.titlebar_title_mygoals);
				hideAllButtons();
				showButtons(addGoal);

			} else if(depth==2){
				depth = backupView(goalSurround,0, R.string.titlebar_title_mygoals);
				showButtons(addGoal);
				hideButtons(back, editButton);

			} else if(depth==4){
				depth = closeDown(goalSurround,2, R.string.titlebar_title_mygoals);
				hideButtons(closeButton);
				showButtons(editButton, back);

			} else if(depth==3){
				depth = closeDown(goalSurround,2, R.string.titlebar_title_mygoals);
				showButtons(editButton, back);
				hideButtons(closeButton);

			} else if(depth==5){
				depth = backupView(goalSurround,3, R.string.titlebar_title_mygoals);
				showButtons(closeButton);

			} else if(depth==6){
				depth = closeDown(goalSurround,2, R.string.titlebar_title_mygoals);
				showButtons(back,editButton);
				hideButtons(closeButton, cancel);

			} else if(depth==7){
				depth = closeDown(goalSurround,2, R.string.titlebar_title_mygoals);
				hideButtons(closeButton);
				showButtons(editButton, back);

			} else if(depth == 3){
				goalView.setDisplayedChild(0);
				if(getLastView()==4){
					depth = closeDown(goalSurround,4, R.string.titlebar_title_mygoals);
					showButtons(editButton,back);
					hideButtons(closeButton,finish,cancel);
					setLastView(0);
				} else {
					closeProfile();
				}
				goalEditMode = false;
			} else {
				// Finishing with no transition animation.
				overridePendingTransition(0, 0);
				AADEHealth.datasource.close();
				finish();
			}
		}
		return true;
	}
	
	/**
	 * Opens the behaviours screen with the current type, reusing an existing instance when there
	 * is one.
	 */
	private void findGoal(){
		if(behaviourIntent==null){
			behaviourIntent = new Intent(getApplicationContext(), BehavioursActivity.class);
		}
		behaviourIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		behaviourIntent.putExtra("fromGoals",currentGoalType);
		startActivity(behaviourIntent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(AADEHealth.datasource==null){
			AADEHealth.datasource = new AADEDatasource(this);
		}
		AADEHealth.datasource.open();
		checkInformationIntent(intent);
	}

	/**
	 * Every extra defaults to -1 or null when absent and is removed after use, so a later resume
	 * does not repeat the action. Behaviour extras read AADEHealth.sharedGoal and set it to null
	 * afterwards.
	 */
	private void checkInformationIntent(Intent intent){
		int fromBehaviours = intent.getIntExtra("fromBehaviours",-1);
		int fromBehavioursOwnProfile = intent.getIntExtra("fromBehavioursOwnProfile",-1); 
		int goalAlarm = intent.getIntExtra("goalAlarm", -1);
		int fillProfile = intent.getIntExtra("fillProfile", -1);
		String goalId = intent.getStringExtra("goalId");
		int completedGCM = intent.getIntExtra("completedGCM", -1);
		int fromDrawer = intent.getIntExtra("fromDrawer", -1);
		if(fromBehavioursOwnProfile>-1){
			// A value of 0 only clears the shared goal; any other value lists goals of its type.
			if(fromBehavioursOwnProfile!=0){
				currentGoalType = AADEHealth.sharedGoal.getType();
				sharedProfileId = AADEHealth.sharedGoal.getProfile();
				sharedGoalId = AADEHealth.sharedGoal.getId();
				handleGoalSwitch(currentGoalType, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View view, int pos,long id) {
						showMyGoal(view);
					}
				});
			}
			AADEHealth.sharedGoal = null;
			intent.removeExtra("fromBehavioursOwnProfile");
		}
		// A copied goal: its type is listed, its ids kept for the karma post, and the wizard opens
		// filled from it.
		if(fromBehaviours>-1){
			currentGoalType = AADEHealth.sharedGoal.getType();
			sharedProfileId = AADEHealth.sharedGoal.getProfile();
			sharedGoalId = AADEHealth.sharedGoal.getId();
			handleGoalSwitch(currentGoalType, new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int pos,long id) {
					showMyGoal(view);
				}
			});
			cameFromBehaviours = true;
			goal_wizard(AADEHealth.sharedGoal);
			AADEHealth.sharedGoal = null;
			intent.removeExtra("fromBehaviours");
		}
		// A reminder alarm passes the local goal id: the goal is shown and its check-in wizard
		// opened.
		if(goalAlarm>-1){
			if(AADEHealth.myProfile!=null){
				GoalListItem gi = AADEHealth.myProfile.getGoalById(goalAlarm);
				if(gi!=null){
					currentGoal = gi;
					showMyGoal(null, gi,false);
					checkIn_wizard();
				}
			}
			intent.removeExtra("goalAlarm");
		}
		// The goal is given by its server id as text and opens on the boosts layer.
		if(goalId!=null){
			GoalListItem gi = AADEHealth.myProfile.getGoalByUnid(Integer.valueOf(goalId));
			if(gi!=null){
				currentGoal = gi;
				showMyGoal(null, currentGoal,false);
				myBoosts_wizard();
				
			}
			intent.removeExtra("goalId");
		}
		if(completedGCM>-1){
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.server_noProfileFirstTimeTitle))
			.setMessage("DONE")
			.setPositiveButton(getResources().getString(R.string.button_ok), null).show();
			intent.removeExtra("completedGCM");
		}
		
		// A value of 1 opens the profile form unless it is already showing.
		if(fillProfile>-1){
			if(fillProfile==1){
				if (!alreadyShowingProfile) {
					showMyProfile();
					alreadyShowingProfile = true;
				}
			}
			intent.removeExtra("fillProfile");
		}
		// Drawer choice: 999 starts a new goal, any other value is a type to list.
		if(fromDrawer!=-1){
			if(fromDrawer==999){
				goal_wizard();
			} else {
				currentGoalType = fromDrawer;
				handleGoalSwitch(currentGoalType, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av,View view, int pos, long id) {
						showMyGoal(view);
					}
				});
			}
			_closeDrawer();
			intent.removeExtra("fromDrawer");
		}
	}
	@Override
	protected void checkForRestart(){
		if(AADEHealth.informationArray==null || AADEHealth.prefs ==null || AADEHealth.informationArray.size()==0){

			SharedPreferences sp = getSharedPreferences("AADEHealth", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("LAST_ACTIVITY", "Goals");
			editor.commit();

			AADEUtil.restartApp();
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("GCMMessage"));
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onStop();
	}

	/**
	 * Sends the stored profile with the GCM message s. On success the profile is kept, with the
	 * server id and the community flag on the phone, and the profile layer closes.
	 */
	private void completeProfileNow(String s) {
		final Profile_ListItem p = AADEHealth.myProfile;
		new ProfileInterfaceFirstGCMRegisterJSON(GoalsActivity.this,new OnResponseListenerProfileInterfaceFR() {
			@Override
			public void OnResponseListenerProfileInterfaceFRFailure(int id) {
				new AlertDialog.Builder(GoalsActivity.this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(getResources().getString(R.string.server_errorTitle))
				.setMessage(getResources().getString(R.string.server_errorProfile))
				.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}

			@Override
			public void OnResponseListenerProfileInterfaceFRSuccess(int id) {
				// The community choice is stored and mirrored in the push flag, the server id
				// kept, the goals and scroller refreshed, and the profile layer closed through the
				// back path.
				AADEHealth.datasource.updateCommunity(communitySwitch);
				AADEHealth.myProfile.setPush(communitySwitch ? 1 : 0);
				currentProfile = AADEHealth.myProfile;
				unid = id;
				obtainAvailableGoalTypes();
				updateProfileScroller(AADEHealth.myProfile, pScroller, new View.OnClickListener() {
					public void onClick(View v) {
						showMyProfile();
					}
				});
				_handleBackCommon();
			}
		}, p.getAbout(),
		p.getDiabetesType(), p.getDOB(),
		p.getFacebookId(), p.getFirstname(),
		p.getLastname(),
		p.getPhotoType(), 2, p.getEmail(), p.getUnid(), communitySwitch,s).execute();
	}

}
