/*
 * Shared base activity for the app's screens. It builds the sliding navigation drawer, a title bar
 * whose visible buttons can be saved and restored, and a ViewFlipper (superView) whose children
 * act as stacked overlays: the activity's own content at 0, then the profile (1), Facebook link
 * (2) and login (3) screens. Drawer taps in _drawerOptionClick either bring another activity
 * forward with FLAG_ACTIVITY_REORDER_TO_FRONT or call the withinActivitySwitch hook. Profile,
 * login, logout and password work goes through Profile_JSONInterface requests whose listener
 * fields write results into the static AADEHealth.myProfile and its datasource, then refresh the
 * drawer header. Overlay moves pair a flipUp or pushIn, which save the current title and buttons,
 * with a closeDown or _closeProfile that puts them back; the one-shot flags _dontStoreTitlebar and
 * _dontBackupButtons keep an earlier backup alive across nested overlays.
 */
package com.soltano.health;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.api.oplyticanalytics.sdk.OplyticAnalytics;
import com.api.oplyticanalytics.sdk.OplyticResultReceiver;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements OplyticResultReceiver.Listener so the receiver built in oplyticInitializationReceiver
 * can report campaign and engagement replies to onReceiveResult on this activity.
 */
public class AADEBaseClass extends FragmentActivity  implements OplyticResultReceiver.Listener{

	 boolean  _upgrader= false;



	 
	 /**
	  * Title-bar drawer button. flipUp and showMyProfileSuccess hide it and closeDown shows it
	  * again, while hideAllButtons leaves it alone, so its visibility follows the overlay moves
	  * rather than the button backups.
	  */
	 private Button menu;
	 
	 /**
	  * Set in onCreate and written by DoBDatePickerFragment.onDateSet; holds the date last picked
	  * for the date of birth.
	  */
	 public  Calendar mCalendar;
	 /**
	  * Goal type index 0 to 6 currently shown in the goal pane, or -1 before any has been chosen;
	  * closeProfile shows addGoal only once this is no longer -1.
	  */
	 protected int currentGoalType = -1;
	 
	 /**
	  * One-shot flag: when true, the next pushIn or flipUp skips saving the current title into
	  * previousTitlebar and resets the flag to false.
	  */
	 protected boolean _dontStoreTitlebar = false;
	 /**
	  * Title-bar buttons that were visible at the last _backupButtons call. The same list object
	  * is cleared and refilled, so a list obtained from giveLastButtons changes when a later
	  * backup runs.
	  */
	 private ArrayList<Button> _buttonBackups;
	 /**
	  * One-shot flag read by flipUp(int, int, boolean) to skip _backupButtons once, so the backup
	  * taken when the profile overlay opened survives a nested overlay.
	  */
	 protected boolean _dontBackupButtons = false;
	 
	 /**
	  * Distinct goal type numbers, kept as strings, found in currentProfile's goals; filled by
	  * obtainAvailableGoalTypes and searched by isAvailableGoalType.
	  */
	 protected ArrayList<String> availableGoals = new ArrayList<String>();


		private ActionBarDrawerToggle mDrawerToggle;
		private Navigation_DrawerAdapter drawerListAdapter;	
		
		
		/**
		 * Set to this in _drawerSetup; used with instanceof to tell which subclass is running and
		 * as the context for the intents the drawer starts.
		 */
		protected Activity m_currentActivity = null;
	

		/**
		 * Main-thread handler created with the activity, used for the two delayed steps that open
		 * the drawer in onCreate.
		 */
		private Handler mHandler = new Handler();
		
		/**
		 * Drawer layout width read from layout params in _drawerSetup and written back in onCreate
		 * before the drawer is opened on Information_Activity.
		 */
		private int mDrawerWidth = 0;
		private DrawerLayout mDrawerLayout;
		private ListView mDrawerList;
		private RelativeLayout frame;
		/**
		 * Last horizontal offset given to frame by onDrawerSlide; _pushDrawerOLD starts its
		 * content slide from this value.
		 */
		private float framePosition;
		private LinearLayout mDrawerSurround;
		
		/* 
		 * 
		 * Profile Editing
		 * 
		 * */
		
		protected boolean alreadyShowingProfile = false;
		
		
		
		 /**
		  * Photo choice 1 to 4 picked in handleProfilePhotoSwitch and stored by _saveProfile; type
		  * 2 is the Facebook picture, which updateDrawerProfile loads from the Facebook image URL.
		  */
		 protected int currentPhotoType = 1;
		 protected int currentFrequency = 0;
		 /**
		  * Diabetes type 1 or 2; _saveProfile overwrites it from the checked radio button's tag
		  * before sending the profile.
		  */
		 protected int currentDType = 1;
		 protected int currentCheckinType = -1;
		 
		 /**
		  * The profile_ fields are copies of the form values made by _saveProfile.
		  * profileSaveInterface later builds the stored profile from them, so they must not change
		  * between sending the save and its reply.
		  */
		 protected String profile_firstName;
		 protected String profile_lastName;
		 protected String profile_notes;
		 protected String profile_email;
		 protected String profile_password;
		 protected int profile_gender;
		 /**
		  * Holds whichever format the last writer used: AADEUtil.toUTC output from _saveProfile,
		  * the date picker's yyyy-MM-ddT00:00:00Z string, or the AADEUtil.fromUTC display string
		  * set in showMyProfileSuccess.
		  */
		 protected String profile_dob;
		 /**
		  * Facebook user id, taken from user when one has been fetched, else from the stored
		  * profile. Null or empty means no linked account, and the picture loaders also skip the
		  * id '0'.
		  */
		 protected String facebookId;
		 protected LoginButton facebookLogin;
		 protected int profile_calories;
		 protected int profile_satfat;
		 protected double profile_sodium;
		 
		 /**
		  * Set by any form edit (text limit watcher, radio groups, photo choice, community tick)
		  * and by failed saves; cleared when the profile opens or a save request is sent.
		  */
		 protected boolean profileRequiresSave = false;
		 protected String facebookEmail = "";
		
		 /**
		  * Server user id and token; _saveProfile copies the stored ones first and
		  * profileSaveInterface replaces them with the values the save reply returns.
		  */
		 protected int unid = 0;
		 protected String token;
		 protected int uKarma = 0;
		 /**
		  * Date of birth parts with a zero-based month, as Calendar uses; filled from the stored
		  * profile, the date picker or the Facebook birthday.
		  */
		 protected int dob_year = 2013;
		 protected int dob_month = 0;
		 protected int dob_day = 1;
		
		
		 /*
		  * 
		  * Facebook variables
		  * 
		  * 
		  * 
		  * */
		 protected boolean registrationMode = false;
		 /**
		  * Facebook user fetched by the login button callback or by updateUI's me request;
		  * updateUI fills profile fields only once this is non-null.
		  */
		 protected GraphUser user;
			/**
			 * Facebook helper that needs every lifecycle event; onCreate, onResume, onPause,
			 * onActivityResult, onSaveInstanceState and onDestroy all forward to it.
			 */
			protected UiLifecycleHelper uiHelper;
			
			
			/**
			 * True when showFacebookLogin was called with photo set to false.
			 */
			protected boolean isSharingDirect = false;
		 
		 	/**
		 	 * Password change dialog, kept so sendChange and changeEmailPassword can dismiss it.
		 	 */
		 	private DialogFragment changeFragment;

		 	protected ProfilePictureView profilePictureView;
			/**
			 * Latest Facebook session; updateUI replaces it with the active one, or a freshly
			 * built unopened one when none is open.
			 */
			Session session;
			protected Button closeButton;
			protected ImageView buddyBanner1;
			protected ImageView buddyBanner2;
			protected Button back;
			protected Button cancel;
			protected Button profileSave;
			protected Button saveButton;
			protected Button createProfile;
			protected Button profile;
			protected Button report;
			private TextView titlebarTitle;


			
			protected Button gridbutton;
			protected Button listbutton;
			
			protected CustomHorizontalScroller_Profile cScroller;
			protected CustomHorizontalScroller_Checkin iScroller;
			protected CustomHorizontalScroller_GoalWizard gScroller;
			protected CustomHorizontalScroller_MyGoals pScroller;
			/**
			 * Profile whose goals the goal pane shows. Type 0 reads goals from the local
			 * datasource, types 1 and 2 go through AADEHealth.getGoalsForProfileId, and type 2
			 * also sets the adapter's isCommunity.
			 */
			protected Profile_ListItem currentProfile;
			protected BehaviourListItem currentBehaviour;
			
			protected Button finish;
			protected LinearLayout goalButtons;
			protected Button addGoal;
			private ScrollView profile_scoller;
			


			static final int DATE_DIALOG_ID           = 999;
			static final int TIME_DIALOG_ID           = 998;
			static final int DATE_DIALOG_GOAL_ID           = 997;
			static final int TIME_DIALOG_GOAL_ID           = 996;

			
			
			
			/**
			 * Created once by refreshGoalPane; later refreshes only pass it new lists through
			 * update.
			 */
			protected MyGoalsIndexAdapter myGoalsAdapter;
			protected ListView goalListView;
			/**
			 * Flipper whose child index is the overlay depth; showMyProfileSuccess shows child 1,
			 * showFacebookLogin child 2 and _showLogin child 3, and closeDown returns to lower
			 * children.
			 */
			private ViewFlipper superView;
			
			 private int lastView;
				private View navigation;


		
			private FrameLayout titlebarFrame;
			
			protected Tracker mTracker;

			/**
			 * Overlay depth recorded by setDepth; isInProfile, isInFacebook and isInLogin compare
			 * it with 1, 2 and 3. The overloads that take their own ViewFlipper never update it.
			 */
			private int parentDepth;


			/**
			 * Title text that was showing before the last overlay opened; _closeProfile and the
			 * login and logout replies close down to it.
			 */
			private String previousTitlebar;
			protected LinearLayout facebookSpinner;
			protected Button facebookUTP;
			/**
			 * Mirrors the community tick state and is passed to createProfile when a save
			 * succeeds.
			 */
			protected boolean communitySwitch;
			/**
			 * Recommended daily amounts fetched by showMyProfile and stored by rdaListener; they
			 * stay 0 until that request answers, and the sodium values are multiplied by 1000
			 * wherever they are used.
			 */
			private int RDAMaleCalories;
			private double RDAMaleSodium;
			private int RDAMaleFat;
			private int RDAFemaleCalories;
			private double RDAFemaleSodium;
			private int RDAFemaleFat;



			/**
			 * Forgotten-password dialog, kept so sendPassword and resetPassword can dismiss it.
			 */
			private DialogFragment forgottenFragment;

			/**
			 * Application id passed to OplyticAnalytics.Instance.InitSDK in onCreate.
			 */
			private static final String oplyticApplicationId = "GTANDRD";	
			
			/**
			 * Order matters here: setContentView must come before the view lookups, and
			 * _drawerSetup must run before _buttonSetup because _buttonSetup attaches a listener
			 * to mDrawerList, which _drawerSetup assigns.
			 */
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_drawer_layout);
				mCalendar = Calendar.getInstance();
				_drawerSetup();
				_buttonSetup();
				// fbcallback is a field initialised when the object is built, so it already exists
				// here; session changes reach updateUI through it.
				uiHelper = new UiLifecycleHelper(this, fbcallback);
				uiHelper.onCreate(savedInstanceState);
				setSuperView((ViewFlipper) findViewById(R.id.drawer_superview));
				setTitlebarTitle((TextView) findViewById(R.id.titlebar_title));
				// The receiver is registered before InitSDK is called, so the
				// OplyticSDKInitialized broadcast sent once the SDK is ready finds it waiting.
				LocalBroadcastManager.getInstance(this).registerReceiver(oplyticInitializationReceiver, new IntentFilter("OplyticSDKInitialized"));
				OplyticAnalytics.Instance.InitSDK(getApplicationContext(), oplyticApplicationId);
				AADEHealth application = (AADEHealth) getApplication();
				// mTracker is only read by drawer and goal handlers, which all run after onCreate
				// returns.
				mTracker = application.getDefaultTracker();
				// m_currentActivity is this, so the test is true only when the running subclass is
				// Information_Activity; the drawer then opens about one second after creation, 500
				// ms to reapply the width and 500 ms more.
				if(m_currentActivity instanceof Information_Activity){
					// Restore the drawer width, then open the drawer shortly after
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mDrawerSurround.getLayoutParams().width = mDrawerWidth;
							mDrawerSurround.requestLayout();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									_openDrawer();
								}
							}, 500);
						}
					}, 500);
				}
			}
			
			/**
			 * Binds fixed listeners to views that every subclass inherits from
			 * activity_drawer_layout: profile save buttons, login and logout, register, the
			 * forgotten-password link, the e-mail change button, drawer rows and the title-bar
			 * buttons.
			 */
			private void _buttonSetup(){
				 // This button and sp below both call _saveProfile, so either save control runs
				 // the same validation and request.
				 Button rsp = (Button) this.findViewById(R.id.profile_rs_button);
				 rsp.setOnClickListener(new View.OnClickListener()
				 {
				     public void onClick(View v)
				     {
				         _saveProfile();
				     }
				 });
				 Button sp = (Button) this.findViewById(R.id.profile_save);
				 sp.setOnClickListener(new View.OnClickListener()
				 {
				     public void onClick(View v)
				     {
				    	 
				         _saveProfile();
				     }
				 });
				 Button lg = (Button) this.findViewById(R.id.login_button);
				 lg.setOnClickListener(new View.OnClickListener()
				 {
				     public void onClick(View v)
				     {
				         _performLogin();
				     }
				 });
				 
				 Button lo = (Button) this.findViewById(R.id.logout_button);
				 lo.setOnClickListener(new View.OnClickListener()
				 {
				     public void onClick(View v)
				     {
				         _performLogout();
				     }
				 });
				 
				 Button rg = (Button) this.findViewById(R.id.login_register);
				 rg.setOnClickListener(new View.OnClickListener()
				 {
				     public void onClick(View v)
				     {
				    	 // showMyProfile(true) skips the isInProfile guard, so the register button
				    	 // opens the profile screen even while the login overlay is showing.
				    	 showMyProfile(true);
				        
				     }
				 });
				 
				 TextView fg = (TextView) this.findViewById(R.id.login_forgotten);
				 // The whole string is passed as the link text, so setSpanOnLink makes all of it
				 // clickable.
				 SpannableString ss = new SpannableString(this.getResources().getString(R.string.profile_forgotten_button));
				 setSpanOnLink(ss, this.getResources().getString(R.string.profile_forgotten_button), new ClickableSpan() {

				     @Override
				     public void onClick(View textView ) {
				    	 // Any dialog already tagged 'dialog' is removed in the same transaction,
				    	 // so only one of the forgotten-password and change-password dialogs
				    	 // shows; addToBackStack lets the back key close it.
				    	 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				  
				         Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
				         if (prev != null) {
				             ft.remove(prev);
				         }
				         ft.addToBackStack(null);

				         // Create and show the dialog.
				         forgottenFragment = Forgotten_Fragment.newInstance(AADEHealth.myProfile.getEmail());
				         // The fragment is kept in forgottenFragment so sendPassword and
				         // resetPassword can dismiss it later.
				         forgottenFragment.show(ft, "dialog");
				     }
				 });
				 fg.setText(ss);
				    // LinkMovementMethod is what lets the TextView pass taps to its ClickableSpan.
				    fg.setMovementMethod(LinkMovementMethod.getInstance());
				    
				    Button cf = (Button) this.findViewById(R.id.profile_editmail);
				    cf.setOnClickListener(new View.OnClickListener() {
					     public void onClick(View v) {
					    	 	// Uses the same 'dialog' tag, so opening this replaces a
					    	 	// forgotten-password dialog that is still showing.
					    	 	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							  
						         Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
						         if (prev != null) {
						             ft.remove(prev);
						         }
						         ft.addToBackStack(null);

						         // Create and show the dialog.
						         changeFragment = ChangePassword_Fragment.newInstance(AADEHealth.myProfile.getEmail());
						         changeFragment.show(ft, "dialog");
					     }
					 });
				    
				    
				    // Header and footer rows hold no type field, so _drawerOptionClick returns
				    // early for them.
				    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    	@Override
				    	public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
				    		
				    		_drawerOptionClick(view);
				    		
				    	}
				    });
				    
					menu = (Button) this.findViewById(R.id.titlebar_button_menu);
					menu.setOnClickListener(new View.OnClickListener()
					 {
					     public void onClick(View v)
					     {
					    	 mDrawerLayout.openDrawer(Gravity.LEFT);
					     }
					 });
					
				    // Back, cancel and close all step back through _handleBackCommon, so each
				    // removes one overlay level.
				    back = (Button) this.findViewById(R.id.titlebar_button_back);
				    back.setOnClickListener(new View.OnClickListener() {
					     public void onClick(View v) {
					    	 _handleBackCommon();
					     }
					 });
				    
				    cancel = (Button) this.findViewById(R.id.titlebar_button_cancel);
				    cancel.setOnClickListener(new View.OnClickListener() {
					     public void onClick(View v) {
					    	 _handleBackCommon();
					     }
					 });
				    
				    saveButton = (Button) this.findViewById(R.id.titlebar_button_save);
				  
				     closeButton = (Button) this.findViewById(R.id.titlebar_button_close);
					    closeButton.setOnClickListener(new View.OnClickListener() {
						     public void onClick(View v) {
						    	 _handleBackCommon();
						     }
						 });
					    
					    // titlebarFrame is the parent whose Button children _backupButtons and
					    // hideAllButtons walk.
					    titlebarFrame = (FrameLayout) findViewById(R.id.customTitleBarID); 
					    
					    // profileSave is the same view as sp above; the field lets overlay code
					    // show, hide and relabel it.
					    profileSave = (Button) this.findViewById(R.id.profile_save);
			}
			
		/**
		 * Handles the change-password dialog's result. A null email is the dialog's cancel signal
		 * and only dismisses it; otherwise the checks run in order and only the first failure is
		 * shown.
		 */
		public void sendChange(String email,String oldPassword, String newPassword){
			if(email==null){
				changeFragment.dismiss();

			}else{
				// Old password is checked first, so an empty old password hides any e-mail or
				// new-password problems.
				if(oldPassword.equals("")){
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(this.getResources().getString(R.string.general_form_error))
					.setMessage(
							this.getResources().getString(R.string.nutrition_cp_password_required))
							.setPositiveButton(this.getResources().getString(R.string.button_ok), null)
					.show();
				}else if(email.equals("") || email.indexOf("@") == -1 || email.indexOf(".") == -1){
						// The e-mail only needs '@' and '.' somewhere: 'user@host' is refused for
						// lacking a dot, while 'a.b@c' passes.
						new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(this.getResources().getString(R.string.general_form_error))
						.setMessage(
								this.getResources().getString(R.string.nutrition_cp_email_required))
								.setPositiveButton(this.getResources().getString(R.string.button_ok), null)
						.show();
				}else if(newPassword.length()<6){
						// New passwords shorter than 6 characters are refused, the same minimum
						// checkProfileIsFilled applies when registering.
						new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(this.getResources().getString(R.string.general_form_error))
						.setMessage(
								this.getResources().getString(R.string.nutrition_cp_password_required2))
								.setPositiveButton(this.getResources().getString(R.string.button_ok), null)
						.show();
				}
				else{
					// The dialog stays open; changeEmailPassword dismisses it when the server
					// answers.
					new Profile_JSONInterface(this, changeEmailPassword, email, oldPassword, newPassword).execute();
				}
			}
			
		}
			/**
			 * Handles the forgotten-password dialog's result; as in sendChange, a null email only
			 * dismisses the dialog.
			 */
			public void sendPassword(String email){
				if(email==null){
					forgottenFragment.dismiss();

				}else{
					// resetPassword closes the dialog on success and keeps it open for e-mail
					// errors.
					new Profile_JSONInterface(this, resetPassword, email).execute();
				}
				
			}
			
			/**
			 * Depth 1 is the profile overlay, set by showMyProfileSuccess.
			 */
			public boolean isInProfile(){
				return parentDepth==1;
			}
			
			/**
			 * Depth 2 is the Facebook overlay, set by showFacebookLogin.
			 */
			public boolean isInFacebook(){
				return parentDepth==2;
			}
			/**
			 * Depth 3 is the login overlay, set by _showLogin.
			 */
			public boolean isInLogin(){
				
				return parentDepth==3;
			}

			/**
			 * super.onBackPressed is not called and the result is dropped, so in this class the
			 * back key only steps back through the overlays.
			 */
			@Override
			public void onBackPressed() {
				_handleBackCommon();
		    }
			
			/**
			 * Steps one overlay back: Facebook (2) and login (3) return to the profile (1), and
			 * the profile returns to the activity's own view (0) with the title and buttons saved
			 * when it opened. Returns true only when no overlay was showing.
			 */
			protected boolean _handleBackCommon(){
				boolean closeActivity = false;
				 // Focus is read before any flip, so the keyboard of the field being left is
				 // dismissed in every branch.
				 View view = this.getCurrentFocus();
				    if (view != null) {
				    	_hideKeyboard(view);
				    }
				
				if(isInFacebook()){
					 // From Facebook the profile title comes back and the save button is shown
					 // again, because showFacebookLogin hid every button except cancel.
					 closeDown(1,R.string.profile_titleBar, true);
					 hideButtons(cancel);
					 showButtons(profileSave);
				}else if(isInProfile()){
						 // Uses the title and buttons backed up by showMyProfileSuccess when the
						 // profile opened.
						 closeDown(0,getPreviousTitlebar(),true);
						 hideAllButtons();
						 showButtons(giveLastButtons());
				}else if(isInLogin()){
					// Login returns to the profile with its save and cancel buttons; menu is
					// hidden again after closeDown, because closeDown always makes it visible.
					hideAllButtons();
					showButtons(profileSave, cancel);
					closeDown(1,this.getResources().getString(R.string.profile_titleBar), true);
					menu.setVisibility(View.GONE);
				}else{
					closeActivity = true;
				}
				return closeActivity;
			}
			
			
		/**
		 * Finds the drawer views, makes the content slide with the drawer, builds the navigation
		 * list, starts the nutrition and goal count requests and fills the drawer header. With no
		 * profile in memory the profile parts are skipped and AADEUtil.restartApp is called
		 * instead.
		 */
		private void _drawerSetup(){
			 mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			 mDrawerSurround = (LinearLayout) findViewById(R.id.left_drawer);
		        mDrawerList = (ListView) findViewById(R.id.drawer_list);
		        frame = (RelativeLayout) findViewById(R.id.aade_root);

		        // A transparent scrim leaves the pushed-aside content undimmed.
		        mDrawerLayout.setScrimColor(this.getResources().getColor(android.R.color.transparent));
		       
		       
		        mDrawerToggle = new ActionBarDrawerToggle(
		                this,                  /* host Activity */
		                mDrawerLayout,         /* DrawerLayout object */
		                R.drawable.aade_icon_small,  /* nav drawer image to replace 'Up' caret */
		                R.string.accessible_goalType,  /* "open drawer" description for accessibility */
		                R.string.aade_behavioursTopText  /* "close drawer" description for accessibility */
		                ) {
					   public void onDrawerSlide(View drawerView, float slideOffset)
					   {
					       // Slide the main content along with the drawer
					       float moveFactor = (mDrawerSurround.getWidth() * slideOffset);
					         
					           // Example: a 300 px drawer at slideOffset 0.5 moves the content 150
					           // px right; at offset 1 the content sits fully beside the drawer.
					           frame.setTranslationX(moveFactor);
					           framePosition = moveFactor;
					      
					       
					   }
		        };
		       
		        mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		
				
				// Set here, before any listener that reads it can fire.
				m_currentActivity = this;
				

				 // Header and footer are inflated without a parent and added before setAdapter,
				 // the order ListView requires on older platform versions.
				 LayoutInflater inflater = (LayoutInflater) this.getSystemService
					      (Context.LAYOUT_INFLATER_SERVICE);
				View header = inflater.inflate
					      (R.layout.list_navigation_header, null, false);
				View footer = inflater.inflate
					      (R.layout.list_navigation_footer, null, false);
				 
			    // navigationArray lives in the static AADEHealth object, so it is built once and
			    // shared by every activity extending this class.
			    if(AADEHealth.navigationArray == null){
				 	  _installNavigation();
					 
				 }
				 drawerListAdapter = new Navigation_DrawerAdapter(getApplicationContext(),AADEHealth.navigationArray); 
				 // Set the adapter for the list view
			 
				 mDrawerList.addHeaderView(header);
				 mDrawerList.addFooterView(footer);
				 mDrawerList.setAdapter(drawerListAdapter);
				 mDrawerList.setDivider(null);


	 			// The reply goes to nutritionStatsResponder, which sets the meal and recipe
	 			// counters in the drawer.
	 			new Nutrition_JSONInterface(this, nutritionStatsResponder).execute();
	 			
	 			// With no profile in memory this activity finishes after handing over to
	 			// AADEUtil.restartApp.
	 			if(AADEHealth.myProfile==null){
					AADEUtil.restartApp();
					finish();
	 			}else{

	 				// quickGoals receives per-type counts and writes the community ones into the
	 				// drawer list.
	 				new Profile_JSONInterface(this, quickGoals).execute();

		 			
		 			// Read from the layout params rather than the measured width, because nothing
		 			// has been measured yet during onCreate.
		 			mDrawerWidth = mDrawerSurround.getLayoutParams().width;
				
		 			updateDrawerProfile(AADEHealth.myProfile, mDrawerList, new View.OnClickListener() {
		 			     public void onClick(View v) {
		 			    	 showMyProfile();
		 			     }
		 			 });
			        setSuperView((ViewFlipper) findViewById(R.id.drawer_superview));
			        profile_scoller = (ScrollView) findViewById(R.id.profile_scoller);
	 			}
			}
			
			/**
			 * Builds the drawer entries in a fixed order that other code indexes into: 0 profile,
			 * 1 information, 2 nutrition, 3 meals, 4 recipes, 5 goals heading, 6 new goal, one
			 * goal entry per behaviour, a community heading, then one community entry per
			 * behaviour. Inserting entries shifts the counters written by nutritionStatsResponder
			 * and quickGoals.
			 */
			private void _installNavigation(){
				try{
					 AADEHealth.navigationArray = new ArrayList<Navigation_DrawerListItem>();
					 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(this.getResources().getString(R.string.drawer_myprofile), 1,1, null,false, true));
					 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(this.getResources().getString(R.string.button_information), 1,2, null,false, true));
					 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(this.getResources().getString(R.string.drawer_mynutrition), 1,3,"icon_nutrition",false, false));
					 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(this.getResources().getString(R.string.drawer_mymeals), 1,4,"",false, false));
					 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(this.getResources().getString(R.string.drawer_recipes), 1,5,"",false, true));
					
					 
					 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(this.getResources().getString(R.string.drawer_mygoals), 1,8, null,true, false));
					 // The new-goal entry carries 999 where the behaviour entries below carry the
					 // behaviour id.
					 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(this.getResources().getString(R.string.drawer_cang), 999,9,"icon_new_goal",false, false));
					 for (BehaviourListItem b : AADEHealth.behavioursArray) {
						 // Icon names add one to the id, e.g. behaviour id 0 gives mod1_icon_full,
						 // the same naming handleGoalSwitch uses.
						 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(b.getTitle(), b.getId(),9, "mod"+(b.getId()+1)+"_icon_full",false, false));
					 }
					 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(this.getResources().getString(R.string.drawer_comg), 1,6, null,true, false));
					  for (BehaviourListItem b : AADEHealth.behavioursArray) {
						 AADEHealth.navigationArray.add(new Navigation_DrawerListItem(b.getTitle(), b.getId(),7, "mod"+(b.getId()+1)+"_icon_full",false, false));
					 }

				}catch(Exception e){
					// Any failure here, such as a null behavioursArray, leads to checkForRestart,
					// which restarts the app when the cached data is missing.
					checkForRestart();
				}
			}
			    
				
			    /**
			     * Reads the hidden type, hid and title texts of the tapped row and routes by type.
			     * For types 3 to 9 an empty token opens the profile instead; an open overlay is
			     * closed with the saved title and buttons; otherwise the target activity is
			     * brought forward or, when it is already this one, withinActivitySwitch runs.
			     */
			    public void _drawerOptionClick(View v){
			    	
			    	if(this.getHid(v, R.id.type)==null) return;
					// Integer.valueOf needs the hid and type texts to be numeric.
					int hid = Integer.valueOf(this.getHid(v, R.id.hid));
			
					// 1 = profile, 2 = information, 3-5 = nutrition, 6-7 = community, 8-9 = goals
					int ty = Integer.valueOf(this.getHid(v, R.id.type));
					// Spaces are removed for analytics labels, so a title 'My Goals' would be sent
					// as 'MyGoals'.
					String touched = this.getHid(v, R.id.title).replace(" ", "");
					if(ty==1){ //Profile
			    		showMyProfile();
			    	}else if(ty==2){//Information
			    		if(isInProfile() || isInLogin()){
								hideAllButtons();
								 getTitlebarTitle().setText(previousTitlebar);			 
								 showButtons(_buttonBackups);
								 _closeProfile();
								 _closeDrawer();
							}else{
								// REORDER_TO_FRONT brings an existing Information_Activity forward
								// instead of stacking a second copy; _pushDrawer sets the same
								// flag again.
								if(!(m_currentActivity instanceof Information_Activity)){
									Intent i = new Intent(m_currentActivity, Information_Activity.class);
					    			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									
						    		_pushDrawer(i);
								}else{
									_closeDrawer();
								}
							}
			    	}else if(ty==3 || ty==4 || ty==5){//Nutrition
			    		// An empty token means no logged-in account, so the nutrition entries lead
			    		// to the profile screen first.
			    		if(AADEHealth.myProfile.getToken().equals("")){
			    			showMyProfile();	
						}else if(isInProfile() || isInLogin()){
								hideAllButtons();
								 getTitlebarTitle().setText(previousTitlebar);			 
								 showButtons(_buttonBackups);
								 _closeProfile();
								 _closeDrawer();
							}else{
								if(!(m_currentActivity instanceof Nutrition_Activity)){
									Intent i = new Intent(m_currentActivity, Nutrition_Activity.class);
					    			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							    	// Meals (4) and recipes (5) add an extra and an analytics
							    	// event; plain nutrition (3) sends neither.
							    	if(ty==4){
							    		i.putExtra("meals", 1);
							    		mTracker.send(new HitBuilders.EventBuilder()
						 		 	      .setCategory("Nutrition")
						 		 	      .setAction("Meals")
						 		 	      .setLabel("MyMeals")
						 		 	      .build());
							    		  Log.v("mTracker", "nutrition->meals->mymeals");

							    	}
							    	else if(ty==5){
							    		i.putExtra("recipes", 1);
							    		mTracker.send(new HitBuilders.EventBuilder()
						 		 	      .setCategory("Nutrition")
						 		 	      .setAction("Meals")
						 		 	      .setLabel("Recipes")
						 		 	      .build());
							    		  Log.v("mTracker", "nutrition->meals->recipes");
		
							    	}
						    		_pushDrawer(i);
								}else{
									_closeDrawer();
									// The type code 3, 4 or 5 is passed here, whereas the
									// community and goal branches pass the row's hid.
									withinActivitySwitch(ty,touched);
								}
							}
						}else if(ty==6){//Community
			    		if(AADEHealth.myProfile.getToken().equals("")){
			    			showMyProfile();	
						}else if(isInProfile() || isInLogin()){
								hideAllButtons();
								 getTitlebarTitle().setText(previousTitlebar);			 
								 showButtons(_buttonBackups);
								 _closeProfile();
								 _closeDrawer();
							}else{
								if(!(m_currentActivity instanceof BehavioursActivity)){
									Intent i = new Intent(m_currentActivity, BehavioursActivity.class);
					    			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									
						    		mTracker.send(new HitBuilders.EventBuilder()
					 		 	      .setCategory("Community")
					 		 	      .setAction("View")
					 		 	      .setLabel("")
					 		 	      .build());
						    		  Log.v("mTracker", "community->view->");

						    		_pushDrawer(i);
								}else{
									_closeDrawer();
								}
							}
						}else if(ty==7){//Community by type
			    		if(AADEHealth.myProfile.getToken().equals("")){
			    			showMyProfile();	
						}else if(isInProfile() || isInLogin()){
								hideAllButtons();
								 getTitlebarTitle().setText(previousTitlebar);			 
								 showButtons(_buttonBackups);
								 _closeProfile();
								 _closeDrawer();
							}else{
								if(!(m_currentActivity instanceof BehavioursActivity)){
									Intent i = new Intent(m_currentActivity, BehavioursActivity.class);
					    			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									// The tapped row's hid travels with the intent as the
									// fromDrawer extra.
									i.putExtra("fromDrawer", hid);
						    		mTracker.send(new HitBuilders.EventBuilder()
					 		 	      .setCategory("Community")
					 		 	      .setAction("View")
					 		 	      .setLabel(touched)
					 		 	      .build());
						    		  Log.v("mTracker", "community->view->"+touched);
		
						    		_pushDrawer(i);
								}else{
									// withinActivitySwitch runs before the drawer closes here, the
									// reverse of the nutrition branch.
									withinActivitySwitch(hid,touched);
									_closeDrawer();
								
								}
							}
						}else if(ty==8){//Goals
							Log.v("FOWO!", "8");
							if(AADEHealth.myProfile.getToken().equals("")){
				    			showMyProfile();	
							}else if(isInProfile() || isInLogin()){
								hideAllButtons();
								 getTitlebarTitle().setText(previousTitlebar);			 
								 showButtons(_buttonBackups);
								 _closeProfile();
								 _closeDrawer();
							}else{
								if(!(m_currentActivity instanceof GoalsActivity)){
									Intent i = new Intent(m_currentActivity, GoalsActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						    		mTracker.send(new HitBuilders.EventBuilder()
					 		 	      .setCategory("Goal")
					 		 	      .setAction("View")
					 		 	      .setLabel(touched)
					 		 	      .build());
						    		  Log.v("mTracker", "goal->view->"+touched);
		
						    		_pushDrawer(i);
								}else{
									_closeDrawer();
								}
							}
						}else if(ty==9){ //Goals by type
							
							if(AADEHealth.myProfile.getToken().equals("")){
				    			showMyProfile();	
							}else if(isInProfile() || isInLogin()){
								hideAllButtons();
								 getTitlebarTitle().setText(previousTitlebar);			 
								 showButtons(_buttonBackups);
								 _closeProfile();
								 _closeDrawer();
							}else{
								if(!(m_currentActivity instanceof GoalsActivity)){
									Intent i = new Intent(m_currentActivity, GoalsActivity.class);									
									i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									i.putExtra("fromDrawer", hid);
									 
						    		mTracker.send(new HitBuilders.EventBuilder()
					 		 	      .setCategory("Goal")
					 		 	      .setAction("View")
					 		 	      .setLabel(touched)
					 		 	      .build());
						    		  Log.v("mTracker", "goal->view->"+touched);

						    		_pushDrawer(i);
								}else{
					    			
									withinActivitySwitch(hid,touched);
									_closeDrawer();
								}
							}
						}
			        
			    }
			    
			    /**
			     * Restarts the app when the cached information list is missing or empty or the
			     * preferences are gone, first writing LAST_ACTIVITY as 'Information'; commit
			     * writes synchronously, so the value is saved before restartApp runs.
			     */
			    protected void checkForRestart(){
			    
			    	if(AADEHealth.informationArray==null || AADEHealth.prefs == null || AADEHealth.informationArray.size()==0){
			    		SharedPreferences sp = getSharedPreferences("AADEHealth", MODE_PRIVATE); 

						SharedPreferences.Editor editor = sp.edit();
						editor.putString("LAST_ACTIVITY", "Information");
						editor.commit();
		    			
				    	AADEUtil.restartApp();
						finish();
			    	}
			    }
			    
			    /**
			     * Only the 'Oplytic SDK Init' message triggers the campaign and engagement
			     * queries; their replies come back through onReceiveResult.
			     */
			    private BroadcastReceiver oplyticInitializationReceiver = new BroadcastReceiver() {
			        @Override
			        public void onReceive(Context context, Intent intent) {
			            String message = intent.getStringExtra("message");
			            if ("Oplytic SDK Init".equals(message)) {
			                OplyticResultReceiver results = new OplyticResultReceiver(new Handler());
			                results.setListener(AADEBaseClass.this);
			                OplyticAnalytics.Instance.getCampaigns(results);
			                OplyticAnalytics.Instance.getEngagements(results);
			            }
			        }
			    };
			    
			    /**
			     * Session changes reported to the Facebook helper are passed on to
			     * updateUI(session, state, exception).
			     */
			    private Session.StatusCallback fbcallback = new Session.StatusCallback() {
			        @Override
			        public void call(Session session, SessionState state, Exception exception) {
			            updateUI(session, state, exception);
			        }
			    };
			    
			    /**
			     * Reads the 'messagetype' and 'results' keys of each reply from the Oplytic
			     * receiver.
			     */
			    @Override 
			    public void onReceiveResult(int resultCode, Bundle resultData) {
			        String messageType = resultData.getString("messagetype");
			        if(messageType == "engagements"){
			            String engagements = resultData.getString("results");
			        } else if(messageType == "campaigns") {
			            String engagements = resultData.getString("results");
			        }
			    }


				/**
				 * Hook for a drawer tap that targets the activity already running; it does nothing
				 * here, so a subclass must override it to react. ty is the type code for nutrition
				 * and the row's hid for goals and community.
				 */
				protected void withinActivitySwitch(int ty, String touched) {

				}

				/**
				 * Refreshes the drawer header and restores the drawer list's scroll state saved by
				 * the previous activity's onPause, so the drawer looks the same in every activity;
				 * it also clears dontDrawer, which onStop and onPause can set.
				 */
				@Override
			    protected void onResume() {
			        super.onResume();
			        uiHelper.onResume();		    
					if(AADEHealth.myProfile==null){
						AADEUtil.restartApp();
					}
					
					new SimpleText_JSONInterface(this).execute();
		        	updateDrawerProfile(AADEHealth.myProfile, mDrawerList, new View.OnClickListener() {
		 			     public void onClick(View v) {
		 			    	 showMyProfile();
		 			     }
		 			 });
		        	if(AADEHealth.drawerState!=null){
		        		mDrawerList.onRestoreInstanceState(AADEHealth.drawerState);
		        	}
		        	// Turns off the transition animation so moving between drawer activities looks
		        	// instant.
		        	this.overridePendingTransition(0,0);
		        	if(AADEHealth.dontDrawer) AADEHealth.dontDrawer = false;
			    }
				
				/**
				 * Static, so it counts started activities of every subclass: onStart adds one,
				 * onStop removes one. Example: Information shown (1), Nutrition started (2),
				 * Information stopped (1); leaving the app drops it to 0 and sets
				 * AADEHealth.dontDrawer.
				 */
				public static int activities_num = 0;
				
				@Override
			    protected void onStop() {
			        super.onStop();
					// The drawer is closed whenever the activity leaves the screen, so an activity
					// brought back with REORDER_TO_FRONT shows its content rather than an open
					// drawer.
					_closeDrawer();
					activities_num--;
					if (activities_num == 0){
						AADEHealth.dontDrawer = true; 
			        } 
			    }
				@Override
			    protected void onPause() {
			        super.onPause();
			       
			        uiHelper.onPause();
		        	// Kept in the static AADEHealth so the next activity's onResume can restore
		        	// the same drawer scroll position.
		        	AADEHealth.drawerState = mDrawerList.onSaveInstanceState();
		        	// A finishing activity also sets dontDrawer.
		        	if(this.isFinishing()) AADEHealth.dontDrawer = true;
			    }
			    
			    /**
			     * The Facebook login activity's result must reach uiHelper for the session to
			     * open.
			     */
			    @Override
			    public void onActivityResult(int requestCode, int resultCode, Intent data) {
			        super.onActivityResult(requestCode, resultCode, data);
			        uiHelper.onActivityResult(requestCode, resultCode, data);
					
			    }			
			    @Override
			    public void onSaveInstanceState(Bundle savedState) {
			        super.onSaveInstanceState(savedState);
			        uiHelper.onSaveInstanceState(savedState);
			    }

			    @Override
			    protected void onDestroy() {
			        super.onDestroy();
			        uiHelper.onDestroy();
			    }

				@Override
				protected void onStart() {
					super.onStart();
					activities_num++;
				}
				
				
				/* BEGIN TRANSITION FUNCTIONS */
				 
				 /**
				  * 
				  * Opens pop out menu
				  */
				  
				public void _openDrawer(){
		        	mDrawerLayout.openDrawer(Gravity.LEFT);
		        }
				
				/**
				  * 
				  * Closes pop out menu
				  */
				public void _closeDrawer(){
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
				/**
				  * 
				  * Opens a new activity from the menu
				  */
				public void _pushDrawer(Intent intent) {

					// Starts the target without a transition and resets this activity's flipper to
					// child 0, so it shows its own content when brought back.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        	startActivity(intent);
					
					this.overridePendingTransition(0,0);				
					this.getSuperView().setDisplayedChild(0);
		  		}
				
				/**
				  * 
				  * Animation for old menu implementation
				  */
				public void _pushDrawerOLD(final Intent intent) {

					   // Both animators are played with no ordering, so they run together for 250
					   // ms: the drawer widens from its measured width to 500 px and the content
					   // slides from framePosition to 500 px. The target activity starts only in
					   // onAnimationEnd.
					   AnimatorSet set = new AnimatorSet();
					   
					    
					   // The width is written into the layout params on every frame, which forces
					   // a relayout per frame.
					   ValueAnimator anim = ValueAnimator.ofInt(mDrawerSurround.getMeasuredWidth(), 500);
					    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					         @Override
					         public void onAnimationUpdate(ValueAnimator valueAnimator) {
					             int val = (Integer) valueAnimator.getAnimatedValue();
					             ViewGroup.LayoutParams layoutParams = mDrawerSurround.getLayoutParams();
					             layoutParams.width = val;
					             mDrawerSurround.setLayoutParams(layoutParams);
					         }
					     });
					    anim.setDuration(250);
					    set.play(anim);
					    
					  
					    ObjectAnimator animation = ObjectAnimator.ofFloat(frame, "translationX", framePosition,500);
					    animation.setDuration(250);
						set.addListener(new Animator.AnimatorListener(){
							@Override
							public void onAnimationEnd(Animator animation){							
				    			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    			
				    			m_currentActivity.overridePendingTransition(0,0);
				    			m_currentActivity.startActivity(intent);
				    			
				    			
				    		
				    			getSuperView().setDisplayedChild(0);
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
								
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
								
							}

							@Override
							public void onAnimationStart(Animator animation) {
								
							}
						});
					    
					    set.play(animation);
					    set.start();
		  		}
				 
				
				/**
				 * Looks the menu button up again and binds it to open the drawer, the same
				 * listener _buttonSetup sets.
				 */
				public void setUpMenu(){ 
					menu = (Button) this.findViewById(R.id.titlebar_button_menu);
						menu.setOnClickListener(new View.OnClickListener()
						 {
						     public void onClick(View v)
						     {
						    	 mDrawerLayout.openDrawer(Gravity.LEFT);
						     }
						 });
				}
				
				void setLastView(int index){
					lastView = index;
				}
				
				protected int getLastView(){
					return lastView;
				}
				
				/**
				 * Built in setupAnimations; backOut hides the view from getNavigation when it
				 * ends, so setNavigation must be called before backOut plays.
				 */
				protected AnimationSet backIn;
				protected AnimationSet backOut;
				private Animation fadeIn;
				private Animation fadeOut;


				
				
				
				/**
				 * Builds a horizontal row of dotTot dots, each wrapped in its own LinearLayout
				 * with right padding and tagged with its index; the first dot uses the on drawable
				 * and the rest off. updateDots relies on this nesting of row, wrapper and dot.
				 */
				public View buildInfoDots(int dotTot, int on, int off, int gravity){
					int max = dotTot;
					LinearLayout outer = new LinearLayout(this);
					outer.setGravity(gravity);
					
					int dotSize = (int) this.getResources().getDimension(R.dimen.navigation_dot);
					int dotPadding = (int) this.getResources().getDimension(R.dimen.navigation_dot_padding);
					
					int tick = 0;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
					while(tick<max){
						LinearLayout rox = new LinearLayout(this);
						
						rox.setPadding(0, 0, tick-1==max?0:dotPadding, 0);
						
						
						View v = new View(this);
						v.setBackgroundDrawable(getResources().getDrawable(tick==0?on:off));
						v.setTag(tick);
						
						v.setLayoutParams(params);					
						
						rox.addView(v);
						outer.addView(rox);
						tick++;
					}
					return outer;
				}
				
				/**
				 * Expects the layout layoutId to hold a row from buildInfoDots as its first child.
				 * In specialMode only the selected dot is on; otherwise dots 0 through selected
				 * are on, e.g. selected 1 of 3 lights the first two.
				 */
				public void updateDots(int selected, int layoutId, int on, int off, boolean specialMode){
					LinearLayout nav = (LinearLayout)findViewById(layoutId);
			
					View outerWrapper = nav.getChildAt(0);
					
					
					for (int z=0; z<((ViewGroup)outerWrapper).getChildCount(); ++z) {
					    View wrapper = ((LinearLayout)outerWrapper).getChildAt(z);
					    View dot = ((LinearLayout)wrapper).getChildAt(0);
					  
					    if(specialMode){
					    	if(z==selected) dot.setBackgroundDrawable(getResources().getDrawable(on));
					    	else dot.setBackgroundDrawable(getResources().getDrawable(off));					    	
					    }else{
						    if(z<=selected) dot.setBackgroundDrawable(getResources().getDrawable(on));
						    else  dot.setBackgroundDrawable(getResources().getDrawable(off));
					    }
					 }
				}
				
				
				/**
				 * Draws up to max recent check-ins as a line chart over a stave: for each check-in
				 * a LineView joins the previous height to this one and an orange dot sits at its
				 * height, the newest with a bordered drawable. The stave, lines and dots layers
				 * share one RelativeLayout so they overlap; null check-ins give an empty row.
				 */
				protected LinearLayout drawCheckinGraph(GoalListItem goal, int max){
					ArrayList<CheckInListItem> cl = goal.getCheckIns();
					LinearLayout outer = new LinearLayout(this);
					outer.setGravity(Gravity.LEFT);
					
					if(cl!=null){
						RelativeLayout container = new RelativeLayout(this);
						
						RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						container.setLayoutParams(containerParams);
					
						
						LinearLayout stave = new LinearLayout(this);
						LinearLayout lines = new LinearLayout(this);	
						LinearLayout dots = new LinearLayout(this);
						
						
						int dotSize = (int) this.getResources().getDimension(R.dimen.navigation_dot_goalgraph);
						int dotPadding = (int) this.getResources().getDimension(R.dimen.navigation_dot_goalgraph_padding);
						
						// The lines layer is shifted half a dot left and half a dot down relative
						// to the dots layer.
						lines.setPadding(dotSize/2*-1,dotSize/2,0 , 0);
						
						StaveView staves = new StaveView(this, -5, 22.5f, 1000, 22.5f);
						LinearLayout.LayoutParams paramsStave = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						staves.setLayoutParams(paramsStave);
						 
						stave.addView(staves);
						
						int prevLevel = 0;
						int startAt = 0;
						
						// Only the last 'max' check-ins are drawn
						if(cl.size()>max){
							startAt = cl.size() - max;
						}
						
						for(int i = startAt;i<cl.size();i++){
							
							LinearLayout.LayoutParams thisLine = new LinearLayout.LayoutParams(dotSize*2, dotSize*4);
								thisLine.setMargins(0, dotSize,	0, 0);
							// Only when drawing starts at the very first check-in does prevLevel
							// begin at that check-in's own height, making the first segment flat.
							if(i==0){			
								// Height offset y = 3*dotPadding - (level*dotPadding - 1), so
								// higher levels sit higher: with dotPadding 10, level 0 gives 31
								// and level 2 gives 11.
								prevLevel = (dotPadding*3)-((cl.get(i).getLevel()*dotPadding)-1);
							}
								
					
							LineView l = new LineView(this, 
									0, 
									prevLevel, 
									dotSize*2, 
									(dotPadding*3)-((cl.get(i).getLevel()*dotPadding)-1));
							
							l.setLayoutParams(thisLine);
							lines.addView(l);
							
							
							
							LinearLayout.LayoutParams thisDot = new LinearLayout.LayoutParams(dotSize, dotSize);
								// The dot's top margin is the same y plus one dotSize, matching
								// the dotSize top margin of each line segment.
								thisDot.setMargins(dotSize,	((dotPadding*3)-((cl.get(i).getLevel()*dotPadding)-1)) + dotSize, 0, 0);
							
							
							LinearLayout v = new LinearLayout(this);
							// i + 1 == size picks the bordered circle for the newest check-in
							// only.
							v.setBackgroundDrawable(getResources().getDrawable(i+1==cl.size()?R.drawable.shape_lorangecircle_border:R.drawable.shape_orangecircle));
							
							v.setLayoutParams(thisDot);					
							
							dots.addView(v);
							prevLevel = (dotPadding*3)-((cl.get(i).getLevel()*dotPadding)-1);
						}
						
						container.addView(stave);
						container.addView(lines);
						container.addView(dots);
						
						outer.addView(container);
						

					}
					
					return outer;
				}
				
				
				/**
				 * Returns the text of the TextView with viewId inside view, or null when there is
				 * no such view or it is not a TextView, since the failed cast is caught.
				 */
				protected String getHid(View view, int viewId){
					String s = null;
					try{
						TextView tv = (TextView) view.findViewById(viewId);
						if(tv!=null){
							s = tv.getText().toString();
						}
					}catch(Exception e){
						
					}
					return s;
				}
				
				/**
				 * Both fades last 250 ms; fading in decelerates and fading out accelerates.
				 */
				protected void setupAnimations(){
					fadeIn = new AlphaAnimation(0, 1);
					fadeIn.setInterpolator(new DecelerateInterpolator());
					fadeIn.setDuration(250);
					
					fadeOut = new AlphaAnimation(1, 0);
					fadeOut.setInterpolator(new AccelerateInterpolator());
					fadeOut.setDuration(250);
					
					backOut = new AnimationSet(false);
					backOut.addAnimation(fadeOut);
					backOut.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							getNavigation().setVisibility(View.GONE);
						}
						
					});
					backIn = new AnimationSet(false);
					backIn.addAnimation(fadeIn);
					backIn.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
						
					});
				}
				
				/**
				 * Clearing both animations before setDisplayedChild makes the change instant;
				 * setDepth keeps the isIn checks in step. Unlike pushIn it leaves previousTitlebar
				 * and the button backup untouched.
				 */
				public void instantSwitch(int child, int titlebarResource){
					getSuperView().setInAnimation(null);
					getSuperView().setOutAnimation(null);
					getSuperView().setDisplayedChild(child);
					this.setDepth(child);
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
				}
				
				/**
				 * Flipper version: no depth is recorded and the chosen child is returned for the
				 * caller to keep.
				 */
				public int instantSwitch(ViewFlipper v, int child, int titlebarResource){
					v.setInAnimation(null);
					v.setOutAnimation(null);
					v.setDisplayedChild(child);
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
					return child;
				}
				
				
				/**
				 * Slides the chosen child in from the right, then preloads the opposite animations
				 * so the next change on this flipper slides the other way. Records the depth,
				 * backs up visible buttons and, unless _dontStoreTitlebar is set, the old title
				 * before showing the new one.
				 */
				public void pushIn(int child, int titlebarResource){
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
					getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
					
					// The animations must be set before setDisplayedChild, because the flipper
					// applies them at the moment of the switch.
					getSuperView().setDisplayedChild(child);
					
					
					/* RESET THE ANIMS BACK*/
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
					getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
					
					this.setDepth(child);
					
					this._backupButtons();
					if(_dontStoreTitlebar){
						_dontStoreTitlebar = false;
					}else{
						previousTitlebar = getTitlebarTitle().getText().toString();
					}
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
				}
				
				/**
				 * Flipper version of pushIn; it does not record the depth and returns child.
				 */
				public int pushIn(ViewFlipper v, int child, int titlebarResource){
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
					
					v.setDisplayedChild(child);
					
					
					/* RESET THE ANIMS BACK*/
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
					
					this._backupButtons();
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
					if(_dontStoreTitlebar){
						_dontStoreTitlebar = false;
					}else{
						previousTitlebar = getTitlebarTitle().getText().toString();
					}
					return child;
				}
				
				
				
				/**
				 * Reverse of pushIn: slides back with the left-hand animations, then restores the
				 * right-hand ones for the next push; it saves no title or buttons.
				 */
				public void backupView(int child, int titlebarResource){
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
					getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
					
					getSuperView().setDisplayedChild(child);
					
					/* RESET THE ANIMS BACK*/
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
					getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
					this.setDepth(child);
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
				}
				
				public int backupView(ViewFlipper v, int child, int titlebarResource){
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
					
					v.setDisplayedChild(child);
					
					/* RESET THE ANIMS BACK*/
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
					return child;
				}
				
				
				/**
				 * Same as the overload above but takes the title as text rather than a string
				 * resource.
				 */
				public int backupView(ViewFlipper v, int child, String titlebarResource){
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
					
					v.setDisplayedChild(child);
					
					/* RESET THE ANIMS BACK*/
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
					getTitlebarTitle().setText(titlebarResource);
					return child;
				}
				
				/**
				 * Raises an overlay from the bottom. The menu is hidden, the flip animates only
				 * when depth differs from the current one, and push_up animations are preloaded
				 * for the closing move. Buttons and title are saved unless _dontBackupButtons or
				 * _dontStoreTitlebar is set, and each flag is cleared once read.
				 */
				protected void flipUp(int depth, int titlebarResource, boolean nav){
					menu.setVisibility(View.GONE);
					if(depth!=getDepth()){
		
						getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
						getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
						getSuperView().setDisplayedChild(depth);
						getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
						getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
					}
					
					this.setDepth(depth);
					
					if(_dontBackupButtons){
						_dontBackupButtons = false;
					}else{
						this._backupButtons();
					}
					if(_dontStoreTitlebar){
						_dontStoreTitlebar = false;
					}else{
						previousTitlebar = getTitlebarTitle().getText().toString();
					}
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
					
			
				}
				
				/**
				 * Flipper version: always animates, ignores _dontBackupButtons, does not record
				 * depth and returns it.
				 */
				protected int flipUp(ViewFlipper v, int depth, int titlebarResource){
					menu.setVisibility(View.GONE);				
				
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
					v.setDisplayedChild(depth);
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
					
					this._backupButtons();
					if(_dontStoreTitlebar){
						_dontStoreTitlebar = false;
					}else{
						previousTitlebar = getTitlebarTitle().getText().toString();
					}
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
					return depth;
				}
				
				/**
				 * Like flipUp(depth, title, nav) but always animates, and runs f once the outgoing
				 * view's push_bottom_out animation ends; an exception from f is printed and
				 * swallowed.
				 */
				protected void flipUp(int depth, int titlebarResource, boolean nav, final Callable<Integer> f){
					menu.setVisibility(View.GONE);
					  
					Animation anim = (AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
					
					anim.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
					        try {
								 f.call();
					        } catch (Exception e) {
					        	e.printStackTrace();
					        }
						}
						
					});
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
					getSuperView().setOutAnimation(anim);
					getSuperView().setDisplayedChild(depth);
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
					getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
					this.setDepth(depth);
					this._backupButtons();
					if(_dontStoreTitlebar){
						_dontStoreTitlebar = false;
					}else{
						previousTitlebar = getTitlebarTitle().getText().toString();
					}
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
					
			
				}
				
				
				/**
				 * Flipper version of the callback flipUp; f runs when the outgoing animation ends,
				 * and depth is returned without being recorded.
				 */
				protected int flipUp(ViewFlipper v, int depth, int titlebarResource, final Callable<Integer> f){
					menu.setVisibility(View.GONE);

					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
				
					Animation anim = (AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
					
					anim.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
					        try {
								 f.call();
					        } catch (Exception e) {
					        	e.printStackTrace();
					        }
						}
						
					});
					v.setOutAnimation(anim);
					v.setDisplayedChild(depth);
					
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
					
					this._backupButtons();
					if(_dontStoreTitlebar){
						_dontStoreTitlebar = false;
					}else{
						previousTitlebar = getTitlebarTitle().getText().toString();
					}
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
					return depth;
				}
				
				protected String getPreviousTitlebar() {
					return previousTitlebar;
				}

				/**
				 * Snapshot of the Buttons in titlebarFrame that are visible now. Example: with
				 * back and save visible the list holds those two, and a later call replaces them
				 * in the same list object.
				 */
				protected void _backupButtons(){
					if(_buttonBackups==null){
						_buttonBackups = new ArrayList<Button>();
					}else{
						_buttonBackups.clear();
					}
					int childcount=titlebarFrame.getChildCount();
					for (int i=0; i < childcount; i++){
					  View v = titlebarFrame.getChildAt(i);
					  if (v instanceof Button && v.getVisibility()==View.VISIBLE){
					     _buttonBackups.add((Button)v);
					  }
					}
				}
				
				/**
				 * Hides every title-bar Button except the menu button, whose visibility flipUp and
				 * closeDown manage.
				 */
				protected void hideAllButtons(){
					int childcount=titlebarFrame.getChildCount();
					for (int i=0; i < childcount; i++){
					  View v = titlebarFrame.getChildAt(i);
					  if (v instanceof Button && v.getId()!=R.id.titlebar_button_menu){
					     v.setVisibility(View.GONE);
					  }
					}
				}
				
				protected ArrayList<Button> giveLastButtons(){
					
					return _buttonBackups;
				}
				/**
				 * Lowers the current overlay: shows the menu, slides the target child down with
				 * push_up animations, then preloads push_bottom ones for the next flipUp and
				 * records the depth.
				 */
				protected void closeDown(int depth,int titlebarResource, boolean nav){
					menu.setVisibility(View.VISIBLE);
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
					getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
					getSuperView().setDisplayedChild(depth);
					
					/* RESET THE ANIMS BACK*/
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
					getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
					
					this.setDepth(depth);
					
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
				}
				/**
				 * Text title variant, used with previousTitlebar, which holds text rather than a
				 * resource id.
				 */
				protected void closeDown(int depth,String titlebarResource, boolean nav){
					menu.setVisibility(View.VISIBLE);
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
					getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
					getSuperView().setDisplayedChild(depth);
					
					/* RESET THE ANIMS BACK*/
					getSuperView().setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
					getSuperView().setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
					
					this.setDepth(depth);
					
					getTitlebarTitle().setText(titlebarResource);
				}
				
				/**
				 * The flipper versions of closeDown return depth and leave parentDepth unchanged.
				 */
				protected int closeDown(ViewFlipper v,int depth,int titlebarResource){
					menu.setVisibility(View.VISIBLE);
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
					v.setDisplayedChild(depth);
					
					/* RESET THE ANIMS BACK*/
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
					
					getTitlebarTitle().setText(this.getResources().getString(titlebarResource));
					return depth;
				}
				
				protected int closeDown(ViewFlipper v,int depth,String titlebarResource){
					menu.setVisibility(View.VISIBLE);
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
					v.setDisplayedChild(depth);
					
					/* RESET THE ANIMS BACK*/
					v.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
					v.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
					
					getTitlebarTitle().setText(titlebarResource);
					return depth;
				}
				
				
				public View getNavigation() {
					return navigation;
				}

				public void setNavigation(View navigation) {
					this.navigation = navigation;
				}

				/**
				 * Null entries are skipped, so unset fields such as report or addGoal can be
				 * passed directly.
				 */
				protected void hideButtons(Button ...buttons){
					for(Button button : buttons) {
					    if(button!=null){
					    	if(button.getVisibility()!=View.GONE){
					    		
					    			button.setVisibility(View.GONE);
					    	}
					    }
					}
				}
				
				/**
				 * List form of hideButtons; a null list is ignored.
				 */
				protected void hideButtons(ArrayList<Button> b){
					if(b!=null){
						for(Button button : b) {
						    if(button!=null){
						    	if(button.getVisibility()!=View.GONE){
						    		
						    			button.setVisibility(View.GONE);
								}
						    }
						}
					
					}
				}
				
				/**
				 * Null entries are skipped and buttons already visible are left as they are.
				 */
				protected void showButtons(Button ...buttons){
					for(Button button : buttons) {
						 if(button!=null){
						    	if(button.getVisibility()!=View.VISIBLE){
						    		
						    			button.setVisibility(View.VISIBLE);
										
								}
						    }
					}
				}
				
				/**
				 * Used with giveLastButtons; a null list, as before any backup exists, shows
				 * nothing.
				 */
				protected void showButtons(ArrayList<Button> b){
					if(b!=null){
						for(Button button : b) {
							 if(button!=null){
							    	if(button.getVisibility()!=View.VISIBLE){
							    		
							    			button.setVisibility(View.VISIBLE);
											
									}
							    }
						}
					}
				}
			
				protected void buttonText(Button b, int text){
					b.setText(this.getResources().getString(text));
				}

				public TextView getTitlebarTitle() {
					return titlebarTitle;
				}

				public void setTitlebarTitle(TextView titlebarTitle) {
					this.titlebarTitle = titlebarTitle;
				}
				

						public void changeTitlebar(String text){
							titlebarTitle.setText(text);
						}
				
				public ViewFlipper getSuperView() {
					return superView;
				}

				public void setSuperView(ViewFlipper superView) {
					this.superView = superView;
				}

				public int getDepth() {
					return parentDepth;
				}

				/**
				 * Only records the number and moves nothing; code that switches the flipper
				 * directly, as showMyProfileSuccess does, must call it to keep the isIn checks
				 * right.
				 */
				public void setDepth(int depth) {

					this.parentDepth = depth;
				}
			
				
				/**
				 * Animation listener that makes its button visible when the animation ends;
				 * setButton must be called before then.
				 */
				public class buttonIn implements Animation.AnimationListener{
					Button b;
					
					public void setButton(Button view){
						b = view;
					}
					
				
					@Override
					public void onAnimationEnd(Animation animation) {
						b.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
				}
				
				
				/**
				 * Animation listener that hides its button when the animation ends; setButton must
				 * be called before then.
				 */
				public class buttonOut implements Animation.AnimationListener{
					Button b;
					
					public void setButton(Button view){
						b = view;
					}
					
				
					@Override
					public void onAnimationEnd(Animation animation) {
						b.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
				}
				/**
				 * Fills the drawer header: name, karma and avatar for a stored profile with a date
				 * of birth, or the no-profile title, karma 0 and the default avatar when
				 * AADEHealth.myProfile is nully. Only the click target is found through pScroller;
				 * the other views are looked up on the activity.
				 */
				protected void updateDrawerProfile(Profile_ListItem profile, ListView pScroller, View.OnClickListener ocl){
					if(ocl!=null){
						LinearLayout pButton = (LinearLayout) pScroller.findViewById(R.id.drawer_profile_topClick);
						pButton.setOnClickListener(ocl);
					}
					
					
					
						// The nully test reads AADEHealth.myProfile rather than profile; every
						// caller in this class passes that same object.
						if(!AADEHealth.myProfile.getNully()){
							
							// A profile with an empty date of birth leaves the header as it was.
							if(!profile.getDOB().equals("")){
						
								String fullName;
								// Type 0 shows the full name; other types show the first name and
								// the last initial, so a last name 'Smith' becomes 'S'.
								if(profile.getProfileType()==0){
									 fullName = profile.getFirstname()+" "+profile.getLastname();
								}else{									 
									 fullName = profile.getFirstname()+" "+profile.getLastname().substring(0,1);
								}
								TextView tv = (TextView) this.findViewById(R.id.drawer_profile_name);
				
								tv.setText(fullName);
								TextView tv1 = (TextView) this.findViewById(R.id.drawer_profile_karma);
								// Karma 0 leaves whatever text the view already held.
								if(profile.getKarma()!=0){
									tv1.setText(""+profile.getKarma());
								}
								 
								
								ImageLoader imageLoader = new ImageLoader(this);
								String fbid = profile.getFacebookId();
								ImageView iv = (ImageView) this.findViewById(R.id.drawer_profile_iconTop);
								// Type 2 loads the Facebook picture from FB_ImageBase + id +
								// FB_ImageBaseAppend unless the id is '0'; type 5 uses the
								// facebookId value as a drawable name; 1, 3 and 4 are the built-in
								// avatars; any other type falls back to avatar_gt.
								if(profile.getPhotoType()==2){
									if(!fbid.equals("0")){
										iv.setScaleType(ImageView.ScaleType.FIT_XY);
										
										 imageLoader.DisplayImage(this.getResources().getString(R.string.FB_ImageBase)+fbid+this.getResources().getString(R.string.FB_ImageBaseAppend), iv, true);
									}
								}else if(profile.getPhotoType()==5){
									
									iv.setImageResource(AADEUtil.getImageId(this, fbid));
								}else if(profile.getPhotoType()==1){
									iv.setImageResource(AADEUtil.getImageId(this, "avatar_gt"));
								}else if(profile.getPhotoType()==3){
									iv.setImageResource(AADEUtil.getImageId(this, "avatar_fem"));
								}else if(profile.getPhotoType()==4){
									iv.setImageResource(AADEUtil.getImageId(this, "avatar_masc"));
								}else{
									iv.setImageResource(AADEUtil.getImageId(this, "avatar_gt"));
									
								}
								
							}
						}else{
							TextView tv = (TextView) this.findViewById(R.id.drawer_profile_name);
			
							tv.setText(this.getResources().getString(R.string.goal_noProfile_title));
							
							TextView tv1 = (TextView) this.findViewById(R.id.drawer_profile_karma);
							tv1.setText("0");
							ImageView iv = (ImageView) this.findViewById(R.id.drawer_profile_iconTop);
							iv.setImageResource(AADEUtil.getImageId(this, "avatar_gt"));
						}
				
				}
				
				/**
				 * Shows the profile card in profile_scroller when profile has a date of birth,
				 * otherwise the cyp_message prompt. The pScroller argument is replaced by the view
				 * found in the layout.
				 */
				protected void updateProfileScroller(Profile_ListItem profile, CustomHorizontalScroller_MyGoals pScroller, View.OnClickListener ocl){
					
					LinearLayout ll = (LinearLayout) this.findViewById(R.id.cyp_message);
					if(profile!=null){
					
						if(!profile.getDOB().equals("")){
							ll.setVisibility(View.GONE);
							
							pScroller = (CustomHorizontalScroller_MyGoals) this.findViewById(R.id.profile_scroller);
							pScroller.removeAllViews();
							pScroller.setVisibility(View.VISIBLE);
							pScroller.setFeatureItems();
							 // The scroller reports its page through notifyDots, which lights only
							 // that dot (specialMode true) in the two-dot row built just below.
							 pScroller.setObserver(new CustomHorizontalScroller_MyGoals.CallbackObserver() {
									
									 @Override
									 public void notifyDots(int pos) {
											updateDots(pos, R.id.profile_dots_top, R.drawable.shape_orangecircle, R.drawable.shape_lorangecircle, true);
									 }
								}); 
							 LinearLayout pd = (LinearLayout) this.findViewById(R.id.profile_dots_top);
							 pd.removeAllViews();
							 pd.addView(buildInfoDots(2, R.drawable.shape_orangecircle, R.drawable.shape_lorangecircle, Gravity.RIGHT));
							 
							if(ocl!=null){
								ImageView pButton = (ImageView) pScroller.findViewById(R.id.profile_iconTop);
								pButton.setOnClickListener(ocl);
							}
							String fullName;
							// Both branches give the first name and the last initial.
							if(profile.getProfileType()==0){
								 fullName = profile.getFirstname()+" "+profile.getLastname().substring(0,1);
							}else{									 
								 fullName = profile.getFirstname()+" "+profile.getLastname().substring(0,1);
							}
							TextView tv = (TextView) this.findViewById(R.id.profile_name);
			
							tv.setText(fullName);
							TextView tv1 = (TextView) this.findViewById(R.id.profile_dtype);
							tv1.setText(this.getResources().getString(R.string.myprofile_ht)+" "+profile.getDiabetesType()+" "+this.getResources().getString(R.string.myprofile_dbt));
							
							TextView tv2 = (TextView) this.findViewById(R.id.profile_age);
							// Negative ages are shown as 0.
							tv2.setText(""+this.getResources().getString(R.string.myprofile_aged) + " "+(profile.getAge()<0?0:profile.getAge())+" "+this.getResources().getString(R.string.myprofile_years));
							
							
							TextView tv3 = (TextView) this.findViewById(R.id.profile_karma);
							if(profile.getKarma()!=0){
								tv3.setText(""+profile.getKarma());
							}
							
							
							
							TextView tv4 = (TextView) this.findViewById(R.id.profile_aboutTitle);
							tv4.setText(this.getResources().getString(R.string.myprofile_abt)+" "+fullName);
							
							TextView tv5 = (TextView) this.findViewById(R.id.profile_aboutText);
							tv5.setText(profile.getAbout());
							
							ImageLoader imageLoader = new ImageLoader(this);
							String fbid = profile.getFacebookId();
							ImageView iv = (ImageView) this.findViewById(R.id.profile_iconTop);
							if(profile.getPhotoType()==2){
								if(!fbid.equals("0")){
									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									
									 imageLoader.DisplayImage(this.getResources().getString(R.string.FB_ImageBase)+fbid+this.getResources().getString(R.string.FB_ImageBaseAppend), iv, true);
								}
							}else if(profile.getPhotoType()==5){
								
								iv.setImageResource(AADEUtil.getImageId(this, fbid));
							}else if(profile.getPhotoType()==1){
								iv.setImageResource(AADEUtil.getImageId(this, "avatar_gt"));
							}else if(profile.getPhotoType()==3){
								iv.setImageResource(AADEUtil.getImageId(this, "avatar_fem"));
							}else if(profile.getPhotoType()==4){
								iv.setImageResource(AADEUtil.getImageId(this, "avatar_masc"));
							}else{
								// Unknown photo types fall back to avatar_fem here, where the
								// drawer header uses avatar_gt.
								iv.setImageResource(AADEUtil.getImageId(this, "avatar_fem"));
								
							}
							
						}else{
							ll.setVisibility(View.VISIBLE);
						}
					}else{
						ll.setVisibility(View.VISIBLE);
					}
				}
				
				/**
				 * Switches the goal pane to the type in v's tag (0 to 6) when the profile is the
				 * phone's own (type 0) or has goals of that type. Each aade7_<n>_icon shows full
				 * for the chosen type, mid for types with goals and off otherwise; tag '2' makes
				 * aade7_2_icon show mod3_icon_full. The label, an analytics event and the list
				 * then refresh.
				 */
				void handleGoalSwitch(View v, AdapterView.OnItemClickListener ocl){
					if(currentProfile.getProfileType() == 0 || isAvailableGoalType(Integer.parseInt(v.getTag().toString()))){
						for(int a=0; a<=6; a++){
							int resID = getResources().getIdentifier("aade7_"+a+"_icon", "id", this.getPackageName());
							ImageView aadeGoalButton = (ImageView) findViewById(resID);
							if(a==Integer.parseInt((v.getTag().toString()))){
								// For other profiles the full icon is applied only when the type
								// has goals, which the outer check already requires.
								if(currentProfile.getProfileType()!=0){
									if(isAvailableGoalType(a)){
										aadeGoalButton.setImageResource(AADEUtil.getImageId(this, "mod"+(a+1)+"_icon_full"));
									}
								}else{
									aadeGoalButton.setImageResource(AADEUtil.getImageId(this, "mod"+(a+1)+"_icon_full"));
								}
								currentGoalType = a;
							}else{
								if(isAvailableGoalType(a)){
									aadeGoalButton.setImageResource(AADEUtil.getImageId(this, "mod"+(a+1)+"_icon_mid"));
								}else{
									aadeGoalButton.setImageResource(AADEUtil.getImageId(this, "mod"+(a+1)+"_icon_off"));
								}
							}
							
						}
						
						Log.v("I am", "---"+currentGoalType);
						// When getBehaviourItem gives null, the label and analytics event are
						// skipped but the list still refreshes.
						currentBehaviour = AADEHealth.getBehaviourItem(currentGoalType);
						TextView tv = (TextView) findViewById(R.id.goal_currentTypeLabel);
						
						if(currentBehaviour!=null){
							tv.setText(currentBehaviour.getTitle());	
							mTracker.send(new HitBuilders.EventBuilder()
				  	      .setCategory("Goal")
				  	      .setAction("View")
				  	      .setLabel(""+currentBehaviour.getTitle().replace(" ", ""))
				  	      .build());
				  		  Log.v("mTracker", "Goal->view->"+currentBehaviour.getTitle().replace(" ", ""));
						}
						Log.v("ocl?", ""+ocl);
						refreshGoalPane(ocl);
						goalListView.setVisibility(View.VISIBLE);
					}
				}
				
				/**
				 * Selects goalType without the availability check or analytics event; icons exist
				 * only for 0 to 6, so another value leaves every icon unselected.
				 */
				protected void handleGoalSwitch(int goalType, AdapterView.OnItemClickListener ocl){
					
						for(int a=0; a<=6; a++){
							int resID = getResources().getIdentifier("aade7_"+a+"_icon", "id", this.getPackageName());
							ImageView aadeGoalButton = (ImageView) this.findViewById(resID);
							if(a==goalType){
								aadeGoalButton.setImageResource(AADEUtil.getImageId(this, "mod"+(a+1)+"_icon_full"));
								currentGoalType = goalType;
							}else{
								if(isAvailableGoalType(a)){
									aadeGoalButton.setImageResource(AADEUtil.getImageId(this, "mod"+(a+1)+"_icon_mid"));
								}else{
									aadeGoalButton.setImageResource(AADEUtil.getImageId(this, "mod"+(a+1)+"_icon_off"));
								}
							}
						}
						
						currentBehaviour = AADEHealth.getBehaviourItem(currentGoalType);
						
						if(currentBehaviour!=null){
							TextView tv = (TextView) this.findViewById(R.id.goal_currentTypeLabel);
							tv.setText(currentBehaviour.getTitle());
						}
						
					
						refreshGoalPane(ocl);
				}
				/**
				 * Plain string order, which matches numeric order for single-digit types such as 0
				 * to 6; '10' would sort before '2'.
				 */
				public class SortAlpha implements Comparator<String>
				{
				    public int compare(String left, String right) {
				    	return left.compareTo(right);
				    }
				}
				/**
				 * Linear scan that parses each stored string; after obtainAvailableGoalTypes the
				 * list holds each type once.
				 */
				protected boolean isAvailableGoalType(int id){
					boolean found = false;
					for(int x=0; x<availableGoals.size();x++){
						int gt = Integer.parseInt(availableGoals.get(x));
						if(id == gt){
							found = true;
							break;
						}
					}
					return found;
				}
				/**
				 * After collecting the types, opens the pane on the first one in sorted order;
				 * with no goals nothing is switched.
				 */
				protected void obtainAvailableGoalTypes(AdapterView.OnItemClickListener ocl){
					obtainAvailableGoalTypes();
					if(availableGoals.size()>0)	handleGoalSwitch(Integer.parseInt(availableGoals.get(0)), ocl);
				}
				
				/**
				 * Rebuilds availableGoals from currentProfile's goals. Example: goal types 3, 0, 3
				 * give ['0', '3'] after the HashSet drops the duplicate and the sort orders them,
				 * and aade7_0_icon and aade7_3_icon are set to their mid icons.
				 */
				protected void obtainAvailableGoalTypes(){
					availableGoals.clear();
					ArrayList<GoalListItem> goalList = currentProfile.getGoals();
					if(goalList!=null){
						if(goalList.size()>0){
							for(int x=0; x<goalList.size();x++){
								availableGoals.add(String.valueOf( goalList.get(x).getType()));
							}
							
							// Remove duplicates
						    HashSet<String> hs = new HashSet<String>();
						    hs.addAll(availableGoals);
						    availableGoals.clear();
							availableGoals.addAll(hs);
									
							Collections.sort(availableGoals, new SortAlpha());
							
							for(int x=0; x<availableGoals.size();x++){
								int gt = Integer.parseInt(availableGoals.get(x));
								int resID = getResources().getIdentifier("aade7_"+gt+"_icon", "id", this.getPackageName());
								ImageView aadeGoalButton = (ImageView) findViewById(resID);
								// Types without a matching icon view are skipped.
								if(aadeGoalButton!=null) aadeGoalButton.setImageResource(AADEUtil.getImageId(this, "mod"+(gt+1)+"_icon_mid"));
							}
						}
					}
					
				}
				
				/**
				 * Loads goals for currentGoalType and shows the list, the no-goals message with
				 * goalButtons, or a general error when the source gives null. Types 1 and 2 read
				 * through AADEHealth.getGoalsForProfileId; type 0 reads the local datasource and
				 * shows addGoal.
				 */
				protected void refreshGoalPane(AdapterView.OnItemClickListener ocl){
					ArrayList<GoalListItem> goalList = null;
					
					if(currentProfile.getProfileType() == 1 || currentProfile.getProfileType() == 2){
						goalList = AADEHealth.getGoalsForProfileId(currentProfile, currentGoalType);
					    
					}else if(currentProfile.getProfileType() == 0){
						goalList = AADEHealth.datasource.getGoalsByType(String.valueOf(currentGoalType));
						this.showButtons(addGoal);
					}
					
					TextView gl = (TextView) this.findViewById(R.id.goal_noGoal);
	
					if(goalList!=null){
						if(goalList.size() > 0){	
							gl.setVisibility(View.GONE);
							LinearLayout force = (LinearLayout) findViewById(R.id.goal_listViewPane);
							if(force!=null) force.setVisibility(View.VISIBLE);
						
							goalListView.setVisibility(View.VISIBLE);
						
						
						
							// The adapter is built once and reused through update, so the ListView
							// keeps the same adapter across refreshes.
							if(myGoalsAdapter == null){
								myGoalsAdapter = new MyGoalsIndexAdapter(this, goalList, false, true);
								goalListView.setFastScrollEnabled(false);
								goalListView.setAdapter(myGoalsAdapter);
								goalListView.setDivider(null);
							}
					
							if(currentProfile.getProfileType() == 2){
								myGoalsAdapter.isCommunity = true;
								
							}else{
								myGoalsAdapter.isCommunity = false;							
								
							}
							
							// The item listener is replaced on every refresh, so the latest
							// caller's ocl handles taps.
							goalListView.setOnItemClickListener(null);
							goalListView.setOnItemClickListener(ocl);
							myGoalsAdapter.update(goalList);
							myGoalsAdapter.notifyDataSetChanged();	
							
							if(goalButtons!=null){
								goalButtons.setVisibility(View.GONE);
							}
						}else{
							
							gl.setText(this.getResources().getString(R.string.goal_noGoals_message));
							gl.setVisibility(View.VISIBLE);
							
							if(goalButtons!=null){
								goalButtons.setVisibility(View.VISIBLE);								
							}
							
							goalListView.setVisibility(View.GONE);
							
							LinearLayout force = (LinearLayout) findViewById(R.id.goal_listViewPane);
							if(force!=null) force.setVisibility(View.GONE);
						}
					}else{
						gl.setText(this.getResources().getString(R.string.behaviours_generalError));
						gl.setVisibility(View.VISIBLE);
							
						if(goalButtons!=null){
							goalButtons.setVisibility(View.VISIBLE);								
						}
						
						goalListView.setVisibility(View.GONE);
						
						
						LinearLayout force = (LinearLayout) findViewById(R.id.goal_listViewPane);
						if(force!=null) force.setVisibility(View.GONE);
					}
				}
				
				/**
				 * Pushes the details view for check-in c onto child flip, leaves only back
				 * visible, and picks the icon checkin_<level>_large, so level 2 uses
				 * checkin_2_large.
				 */
				void showCheckinDetails(CheckInListItem c, int flip){
					this.pushIn(flip, R.string.checkin_titleBarDetails);
					showButtons(back);
					hideButtons(closeButton, report);
					
					TextView id = (TextView) this.findViewById(R.id.checkin_detail_date);
					id.setText(c.getCheckInTime());
					
					TextView notes = (TextView) this.findViewById(R.id.checkin_detail_notes);
					notes.setText(c.getNote());
					ImageView iv =  (ImageView) this.findViewById(R.id.checkin_detail_icon);
					iv.setImageResource(AADEUtil.getImageId(this, "checkin_"+c.getLevel()+"_large"));
				}
				
				/**
				 * Binds a character countdown and keyboard dismissal to the EditText named
				 * resourceName, with the counter in the TextView named tickerName. Example: limit
				 * 200 with 15 characters typed shows 185, and any change marks the profile as
				 * needing a save. Each call adds another text watcher, while the editor listener
				 * is replaced.
				 */
				protected void installLimit(String resourceName, final int limit, final String tickerName){
					int resID = getResources().getIdentifier(resourceName, "id", this.getPackageName());
					EditText editBox = (EditText) this.findViewById(resID);
					
					resID = getResources().getIdentifier(tickerName, "id", this.getPackageName());
					final TextView countBox = (TextView) this.findViewById(resID);
					
					
					editBox.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
							countBox.setText(String.valueOf(limit-s.length()));
							profileRequiresSave = true;
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}

						@Override
						public void afterTextChanged(Editable s) {
							
						}
					});
					
					editBox.setOnEditorActionListener(null);
					editBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							boolean handled = false;
							// Search, Done, or an Enter key press hides the keyboard and consumes
							// the action; event is null for plain IME actions, hence the null test
							// before reading it.
							if(actionId == EditorInfo.IME_ACTION_SEARCH ||
							actionId == EditorInfo.IME_ACTION_DONE ||
							event != null &&
							event.getAction() == KeyEvent.ACTION_DOWN &&
							event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
							{
								InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					            in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								handled = true;
							}
							return handled;
						}
					});
				}
				
				/**
				 * Sets the message text and plays two animations on the navigation_message bar:
				 * the first starts at once, and when it ends the second starts and waits 2000 ms
				 * before moving. Screens 800 px high or less use the taller variants.
				 */
				protected void showNavMessage(String msg){
					TextView navMessage = (TextView) this.findViewById(R.id.navigation_messageText);
					navMessage.setText(msg);
					
					final LinearLayout navText = (LinearLayout) this.findViewById(R.id.navigation_message);

					Animation mSlideOutTop;
					Animation mSlideInTop;
				
					if(AADEHealth.screenHeight <= 800){
						  mSlideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_navmessage_out_top_taller);
						  mSlideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_navmessage_in_top_taller);
					}else{
						 mSlideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_navmessage_out_top);
						  mSlideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_navmessage_in_top);
					}
					
					// setStartOffset delays the second animation by 2 s from when the first one's
					// end starts it.
					mSlideInTop.setStartOffset(2000);
					navText.startAnimation(mSlideOutTop);
					final Animation slideIn = mSlideInTop;
					mSlideOutTop.setAnimationListener(new Animation.AnimationListener() {
					    @Override
					    public void onAnimationStart(Animation animation) {
					    }
					    @Override
					    public void onAnimationEnd(Animation animation) {
					    	navText.startAnimation(slideIn);
					    }
					    @Override
					    public void onAnimationRepeat(Animation animation) {
					    }
					});
					navText.setAnimation(mSlideOutTop);
				}
				
				/**
				 * Shows the loading_spinner overlay with a rotating image, or hides it.
				 */
				void spinner(boolean start){
					LinearLayout spin = (LinearLayout) this.findViewById(R.id.loading_spinner);
					if(start){
						spin.setVisibility(View.VISIBLE);
					
						Animation animation = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate);
					
						ImageView sp = (ImageView) findViewById(R.id.loading_spinner_img);
						sp.setAnimation(animation);
					}else{
						spin.setVisibility(View.GONE);
					}
				}
				
				/**
				 * Same as spinner, with the container found by sid.
				 */
				void spinner(boolean start, int sid){
					LinearLayout spin = (LinearLayout) this.findViewById(sid);
					if(start){
						spin.setVisibility(View.VISIBLE);
					
						Animation animation = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate);
					
						ImageView sp = (ImageView) findViewById(R.id.loading_spinner_img);
						sp.setAnimation(animation);
					}else{
						spin.setVisibility(View.GONE);
					}
				}
				
				/**
				 * Finds the spinner for gallery row sid by name, e.g. sid 3 uses
				 * gallery3EmoticonSpinner and gallery3EmoticonSpinnerInner.
				 */
				void rowSpinner(boolean start, int sid){
					int llId = getResources().getIdentifier("gallery"+sid+"EmoticonSpinner", "id", this.getPackageName());
					int sId = getResources().getIdentifier("gallery"+sid+"EmoticonSpinnerInner", "id", this.getPackageName());
					LinearLayout spin = (LinearLayout) this.findViewById(llId);
					if(start){
						spin.setVisibility(View.VISIBLE);
					
						Animation animation = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate);
					
						ImageView sp = (ImageView) findViewById(sId);
						sp.setAnimation(animation);
					}else{
						spin.setVisibility(View.GONE);
					}
				}
				
				/**
				 * Inner, non-static fragment, so onDateSet can write the activity's date fields
				 * and form view directly.
				 */
				class DoBDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
				    
					@Override
				    public Dialog onCreateDialog(Bundle savedInstanceState) {
						// Use the stored date of birth, or the current date, as the default date in the picker
					    int year,month,day;
					    if(AADEHealth.myProfile.getDOB()==null){
							    	   final Calendar c = Calendar.getInstance();
							    	    year = c.get(Calendar.YEAR);
							    	    month = c.get(Calendar.MONTH);
							    	    day = c.get(Calendar.DAY_OF_MONTH);

							    	  
					    }else{
				    	   // AADEUtil.fromUTCtoCalendar turns the stored date of birth into the
				    	   // picker's starting date.
				    	   final Calendar dob = AADEUtil.fromUTCtoCalendar(AADEHealth.myProfile.getDOB());
				    	    year = dob.get(Calendar.YEAR);
				    	    month = dob.get(Calendar.MONTH);
				    	    day = dob.get(Calendar.DAY_OF_MONTH);
					    }

				    	    
				        return new DatePickerDialog(getActivity(), this, year, month, day);
				    }

				    /**
				     * Picker months are zero-based: picking 5 March 1980 gives month 2, shows '05
				     * March 1980' in an English locale and stores profile_dob as
				     * '1980-03-05T00:00:00Z'.
				     */
				    public void onDateSet(DatePicker view, int year, int month, int day) {
				    	mCalendar.set(Calendar.YEAR, year);
				        mCalendar.set(Calendar.MONTH, month);
				        mCalendar.set(Calendar.DAY_OF_MONTH, day);
				        
				         SimpleDateFormat sdf=new SimpleDateFormat("dd MMMM yyyy");			
							TextView dobf = (TextView) findViewById(R.id.profile_DOBField);
							dobf.setText(sdf.format(mCalendar.getTime()));
				    	
				    	dob_day = day;
				    	dob_month = month;
				    	dob_year = year;
				    	
				    	
				    	// The pattern's time part is fixed text, so the calendar's time of day
				    	// never reaches profile_dob; 'yyy' still prints all four year digits.
				    	Date cvtUTC = mCalendar.getTime();
				    	
				    	DateFormat date = new SimpleDateFormat("yyy-MM-dd'T'00:00:00'Z'");
				    	profile_dob = date.format(cvtUTC);
				    }
				}
				
				/**
				 * True as soon as any network reports CONNECTED; false when the service or its
				 * network list is unavailable.
				 */
				protected boolean isConnectingToInternet(){
			    ConnectivityManager connectivity = 
	     (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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
				
				
				/**
				 * Unless the profile is already open, checks the server, with
				 * onResponseListenerMyProfile opening the profile on success, and in parallel asks
				 * for the six RDA values handled by rdaListener; either reply can arrive first.
				 * The drawer closes in every case.
				 */
				public void showMyProfile(){
					if(!isInProfile()){
						
					new CheckServerIsAliveJSON(this, onResponseListenerMyProfile).execute();
					
					List<String> query = new  ArrayList<String>();
					query.add("RDAMaleCalories") ;
					query.add("RDAMaleSodium");
					query.add("RDAMaleFat") ;
					query.add("RDAFemaleCalories");
					query.add("RDAFemaleSodium");
					query.add("RDAFemaleFat");
					new SimpleText_JSONInterface(this, rdaListener,  query ).execute();

					}
					_closeDrawer();
				}
				
				/**
				 * Forced variant: no isInProfile check and no drawer close; _dontStoreTitlebar is
				 * set for the next overlay move.
				 */
				public void showMyProfile(boolean force){
					_dontStoreTitlebar = true;
					new CheckServerIsAliveJSON(this, onResponseListenerMyProfile).execute();
					
					List<String> query = new  ArrayList<String>();
					query.add("RDAMaleCalories") ;
					query.add("RDAMaleSodium");
					query.add("RDAMaleFat") ;
					query.add("RDAFemaleCalories");
					query.add("RDAFemaleSodium");
					query.add("RDAFemaleFat");
					new SimpleText_JSONInterface(this, rdaListener,  query ).execute();
					
				}

				/**
				 * Facebook read permissions requested by the login button in showFacebookLogin.
				 */
				public static final List<String> PERMISSIONS = Arrays.asList("email");

				
				/**
				 * Sets an EditText found by resource name, e.g. 'profile_email' resolves to the id
				 * profile_email in this package.
				 */
				protected void setProfileField(String resourceName, String txt){
					int resID = getResources().getIdentifier(resourceName, "id", this.getPackageName());
					EditText editBox = (EditText) this.findViewById(resID);
					editBox.setText(txt);
				}
				
				
			    /**
			     * The fragment is kept in dateFragment after being shown under the tag
			     * 'datePicker'.
			     */
			    public void showDatePickerDialog(View v) {
			    	dateFragment = new DoBDatePickerFragment();

			        dateFragment.show(getSupportFragmentManager(), "datePicker");
			    }
			    
			    DialogFragment dateFragment;
			    DialogFragment timeFragment;

				
				/**
				 * Opens the profile overlay (child 1, depth 1) and fills the form from
				 * AADEHealth.myProfile. A nully profile or one without e-mail gets the
				 * registration layout; otherwise the update layout with change-email and logout.
				 * Photo, date and community controls are bound too. One try block covers
				 * everything, so a missing view stops the rest and only prints the stack trace.
				 */
				public void showMyProfileSuccess(){
					try{
						setDepth(1);
						profileRequiresSave = false;
						menu.setVisibility(View.GONE);
						ImageView cs = (ImageView) this.findViewById(R.id.profile_goalVisibility);
						 // A fetched Facebook user takes priority over the stored id.
						 if(user!=null) facebookId = user.getId();
						if(facebookId==null){
							if(AADEHealth.myProfile!=null) facebookId = AADEHealth.myProfile.getFacebookId();
						}
						
						Button profileLogin = (Button) findViewById(R.id.register_login_button);
						profileLogin.setOnClickListener(null);
						profileLogin.setOnClickListener( new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								_showLogin();							
							}
								
						});
							
								// Title and visible buttons are saved before switching, so
								// _closeProfile can restore the screen that was showing.
								previousTitlebar = getTitlebarTitle().getText().toString();
								_backupButtons();
									
										// The flipper switches without animation; setDepth(1) at
										// the top keeps the isIn checks in step.
										getSuperView().setDisplayedChild(1);
								profile_scoller.scrollTo(0, 0);
								hideButtons(back);
								showButtons( cancel);
								
								if(report!=null) hideButtons(report);
								if(addGoal!=null) hideButtons(addGoal);
								showButtons(profileSave);
								
								Button edm =  (Button) this.findViewById(R.id.profile_editmail);
								Button lob =  (Button) this.findViewById(R.id.logout_button);			
								LinearLayout lgt = (LinearLayout) this.findViewById(R.id.profile_loginBlock);
								LinearLayout num = (LinearLayout) this.findViewById(R.id.profile_newusermessage);
								
								if(AADEHealth.myProfile.getNully() || AADEHealth.myProfile.getEmail().equals("")){
									
									lgt.setVisibility(View.VISIBLE);
									num.setVisibility(View.VISIBLE);
									EditText opassword = (EditText) this.findViewById(R.id.profile_password);
									opassword.setTransformationMethod(new PasswordTransformationMethod());
									profileSave.setText(this.getResources().getString(R.string.profile_button_register));
									edm.setVisibility(View.GONE);
									lob.setVisibility(View.GONE);
									profileLogin.setVisibility(View.VISIBLE);
									// New profiles start as gender 1, whose radio button below is
									// the female one, and with push off.
									AADEHealth.myProfile.setGender(1);
									// The tag is set to '1' because handleCommunitySwitch below
									// toggles it, leaving the tick off.
									cs.setTag("1");
									communitySwitch = false;
									AADEHealth.myProfile.setIsPush(0);

									
									
									
								}else{
									
									lgt.setVisibility(View.GONE);
									num.setVisibility(View.GONE);
									
									profileSave.setText(this.getResources().getString(R.string.profile_button_update));
									
									edm.setVisibility(View.VISIBLE);
									lob.setVisibility(View.VISIBLE);
									profileLogin.setVisibility(View.GONE);
								}
								
								TextView tbt = (TextView) findViewById(R.id.titlebar_title);			
								tbt.setText(this.getResources().getString(R.string.profile_titleBar));
								installLimit("profile_notes", 200, "profile_notes_count");
								
								if(AADEHealth.myProfile!=null){
									setProfileField( "profile_email", AADEHealth.myProfile.getEmail());
									setProfileField( "profile_firstname", AADEHealth.myProfile.getFirstname());
									setProfileField( "profile_lastname", AADEHealth.myProfile.getLastname());
									setProfileField( "profile_notes", AADEHealth.myProfile.getAbout());
									TextView tv = (TextView) findViewById(R.id.profile_DOBField);
									if(!AADEHealth.myProfile.getDOB().equals("")){
										profile_dob = AADEUtil.fromUTC(AADEHealth.myProfile.getDOB());
										tv.setText(profile_dob);
										
									}
									
									RadioGroup dtype = (RadioGroup) findViewById(R.id.profile_dbtGroup);
									// Diabetes types other than 1 and 2 leave both buttons as they
									// were.
									if(AADEHealth.myProfile.getDiabetesType()==1){
										RadioButton rb = (RadioButton) findViewById(R.id.profile_dbt_1);
										rb.setChecked(true);
									}else if(AADEHealth.myProfile.getDiabetesType()==2){
										RadioButton rb = (RadioButton) findViewById(R.id.profile_dbt_2);
										rb.setChecked(true);
									}
									
									// Any diabetes type change marks the profile as needing a
									// save.
									dtype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									    public void onCheckedChanged(RadioGroup group, int checkedId) {
									    		profileRequiresSave = true;
									    }
									});
								
									
									RadioGroup gender = (RadioGroup) findViewById(R.id.profile_gender_radioGroup);
									// Gender 0 checks the male button and 1 the female one; other
									// values leave both as they were.
									if(AADEHealth.myProfile.getGender()==0){
										RadioButton rb = (RadioButton) findViewById(R.id.profile_gender_male);
										rb.setChecked(true);
									}else if(AADEHealth.myProfile.getGender()==1){
										RadioButton rb = (RadioButton) findViewById(R.id.profile_gender_female);
										rb.setChecked(true);
									}
									
									
									gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									    public void onCheckedChanged(RadioGroup group, int checkedId) {
									    		profileRequiresSave = true;
											// New profiles get the recommended daily amounts for the chosen gender
											if(AADEHealth.myProfile.getNully() || AADEHealth.myProfile.getEmail().equals(""))
									    		switch (checkedId) {
									    		case R.id.profile_gender_female:
									    			TextView pc = (TextView) findViewById(R.id.profile_calories);
													AADEHealth.myProfile.setCalories(RDAFemaleCalories);
										    		pc.setText(""+RDAFemaleCalories);
										    		
										    		TextView pc1 = (TextView) findViewById(R.id.profile_sodium);
													// Example: an RDAFemaleSodium of 2.3 is stored as
													// 2300 before AADEUtil.pNumber formats it for the
													// field.
													AADEHealth.myProfile.setSodium(RDAFemaleSodium*1000);
										    		pc1.setText(""+AADEUtil.pNumber((float)(RDAFemaleSodium*1000)));
										    		
										    		TextView pc2 = (TextView) findViewById(R.id.profile_satfat);
													AADEHealth.myProfile.setSatFat(RDAFemaleFat);
										    		pc2.setText(""+RDAFemaleFat);
									    			break;
									    		case R.id.profile_gender_male:
									    			TextView p = (TextView) findViewById(R.id.profile_calories);
													AADEHealth.myProfile.setCalories(RDAMaleCalories);
										    		p.setText(""+RDAMaleCalories);
										    		TextView p1 = (TextView) findViewById(R.id.profile_sodium);
													AADEHealth.myProfile.setSodium(RDAMaleSodium*1000);
										    		p1.setText(""+AADEUtil.pNumber((float)(RDAMaleSodium*1000)));
										    		TextView p2 = (TextView) findViewById(R.id.profile_satfat);
													AADEHealth.myProfile.setSatFat(RDAMaleFat);
										    		p2.setText(""+RDAMaleFat);
									    			break;
									    		}
									    }
									});
									
									
									// Accounts with an e-mail show their stored amounts; new
									// profiles get theirs from rdaListener or the gender listener.
									if(!AADEHealth.myProfile.getEmail().equals("")){
										 TextView tv1 = (TextView) findViewById(R.id.profile_calories);
										tv1.setText(String.valueOf(AADEHealth.myProfile.getCalories()));
										
										 TextView tv2 = (TextView) findViewById(R.id.profile_sodium);
										tv2.setText(String.valueOf(AADEUtil.pNumber((float)AADEHealth.myProfile.getSodium())));
										 
										TextView tv3 = (TextView) findViewById(R.id.profile_satfat);
										tv3.setText(String.valueOf(AADEHealth.myProfile.getSatFat()));
										
									}
									
									if(!AADEHealth.myProfile.getNully()){
										
										// The tag holds the opposite of the wanted state because
										// handleCommunitySwitch flips it: push 0 gives tag '1',
										// which the flip turns into an unticked box.
										if(AADEHealth.myProfile.getPush()==0){
											cs.setTag("1");
										}else{
											cs.setTag("0");
										}
									}
										
								}
								
								// Besides setting the tick, this call starts a
								// Profile_JSONInterface request and sets profileRequiresSave each
								// time the profile opens.
								handleCommunitySwitch(this.findViewById(R.id.profile_communityTick));
								// Photo icons 1 to 4 are looked up as profile_<i>_icon; their tags
								// must hold the number, because handleProfilePhotoSwitch parses
								// them.
								for(int i=1; i<=4; i++){
									ImageView cp = (ImageView) this.findViewById(AADEUtil.getResId(this, "id/profile_"+i+"_icon"));
									if(cp!=null){
										if(AADEHealth.myProfile!=null){
											if(AADEHealth.myProfile.getPhotoType()==i){
												handleProfilePhotoSwitch(cp);
											}
										}
										// Icon 2 is the Facebook photo: with no Facebook id a tap
										// opens the Facebook screen instead of selecting it.
										if(i==2){
											cp.setOnClickListener(null);
											cp.setOnClickListener(new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													if(facebookId == null){
														showFacebookLogin(true, false);
													}else if(facebookId.equals("")){
														showFacebookLogin(true, false);
													}else{
														handleProfilePhotoSwitch(v);
													}
												}
												
											});
										}else{
											cp.setOnClickListener(null);	
											cp.setOnClickListener(new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													
													handleProfilePhotoSwitch(v);
												}
												
											});
										}
									}
								}
								
								LinearLayout dob = (LinearLayout) this.findViewById(R.id.profile_DOB);
								 if(AADEHealth.myProfile!=null && !AADEHealth.myProfile.getNully()){
								
									 // Expects day/month/year, e.g. '05/03/1980' gives day 5,
									 // month 2 and year 1980; another format throws, the exception
									 // is ignored and the earlier values stay.
									 String[] sp = AADEHealth.myProfile.getDOB().split("/");
									 try{
										dob_year  = Integer.parseInt(sp[2]);
										dob_month = (Integer.parseInt(sp[1]))-1;
										dob_day = Integer.parseInt(sp[0]);
									 }catch(Exception e){
										 
									 }
								 }else{
									 // Without a stored profile the date picker starts at today.
									 final Calendar c = Calendar.getInstance();
									 dob_year = c.get(Calendar.YEAR);
									 dob_month =  c.get(Calendar.MONTH);
									 dob_day = c.get(Calendar.DAY_OF_MONTH);
								 }
								dob.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										showDatePickerDialog(v);
									}
								});
						      
								ImageView iv = (ImageView) findViewById(R.id.profile_2_icon);
								// A usable Facebook id hides the Facebook block, loads that
								// picture into icon 2 and lets it select the photo; a null id
								// makes icon 2 open the Facebook screen; ids '' and '0' keep the
								// listener set in the loop above.
								if(facebookId!=null){
									if(!facebookId.equals("") && !facebookId.equals("0")){
										LinearLayout fgt = (LinearLayout) this.findViewById(R.id.profile_facebookBlock);
										fgt.setVisibility(View.GONE);
								
										
										ImageLoader imageLoader = new ImageLoader(this);
										if(!facebookId.equals("0")){
											imageLoader.DisplayImage(this.getResources().getString(R.string.FB_ImageBase)+facebookId+this.getResources().getString(R.string.FB_ImageBaseAppend), iv, true);
										}

										iv.setOnClickListener( new View.OnClickListener() {
											public void onClick(View v) {
												handleProfilePhotoSwitch(v);
											}
										});
									}
								}else{
									iv.setOnClickListener( new View.OnClickListener() {
										public void onClick(View v) {
											showFacebookLogin(true , false);
										}
									});
								}
					
								
								LinearLayout dt = (LinearLayout) this.findViewById(R.id.profile_communityTick);


								dt.setOnClickListener(null);
								dt.setOnClickListener(new View.OnClickListener(){


									@Override
									public void onClick(View v) {
										handleCommunitySwitch(v);
									}
									
								});
							
							// Reached only when every step above succeeded.
							_closeDrawer();
					}catch(Exception e){
							e.printStackTrace();
					}
			}
				
				/**
				 * Clears the text fields and the date label; radio buttons, amounts and the photo
				 * choice are left as they were.
				 */
				private void _resetProfile(){
					setProfileField( "profile_email", "");
					setProfileField( "profile_firstname", "");
					setProfileField( "profile_lastname", "");
					setProfileField( "profile_notes", "");
					
					 TextView tv = (TextView) findViewById(R.id.profile_DOBField);
					 tv.setText("");
				}
				
				/**
				 * Clears then sets the listener of the Button with resourceId.
				 */
				protected void installButtonFunction(int resourceId, View.OnClickListener onClickListener){
					Button t = (Button) this.findViewById(resourceId);
					t.setOnClickListener(null);
					t.setOnClickListener(onClickListener);
				}
				
				/**
				 * Toggles the community tick inside v by its tag: '0' ticks it, sets push 1 and
				 * sends Profile_JSONInterface(this); any other tag clears it, sets push 0 and
				 * sends Profile_JSONInterface(this, true). Each call marks the profile as needing
				 * a save.
				 */
				private void handleCommunitySwitch(View v){
					ImageView cs = (ImageView) v.findViewById(R.id.profile_goalVisibility);
					if(cs.getTag().equals("0")){
						cs.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
						
						communitySwitch = true;
						
					
						new Profile_JSONInterface(this).execute();
						
						AADEHealth.myProfile.setIsPush(1);
						cs.setTag("1");
					}else{
						
						cs.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
						communitySwitch = false;

						AADEHealth.myProfile.setIsPush(0);
						cs.setTag("0");
						new Profile_JSONInterface(this, true).execute();
					}
					profileRequiresSave = true;
				}

				/**
				 * Shows the tick on profile_<n>_icon_tick for the photo number in v's tag and
				 * clears the other three; tag '3' ticks icon 3 and sets currentPhotoType to 3.
				 */
				private void handleProfilePhotoSwitch(View v){
					for(int a=1; a<=4; a++){
						int resID = getResources().getIdentifier("profile_"+a+"_icon_tick", "id", this.getPackageName());
						ImageView aadePType = (ImageView) findViewById(resID);
						if(a==Integer.parseInt(v.getTag().toString())){
							aadePType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
							currentPhotoType = a;
						}else{
							aadePType.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						}
					}
					profileRequiresSave = true;
				}
				
				/**
				 * Closes to child 0 with the My Goals title and hides the overlay buttons; addGoal
				 * comes back only when a profile exists and a goal type is selected.
				 */
				void closeProfile(){
					this.closeDown(0, R.string.titlebar_title_mygoals, true);
					hideButtons( back, closeButton, finish, cancel );
					profileRequiresSave = false;
					if(AADEHealth.myProfile!=null && currentGoalType != -1){
						showButtons(addGoal);
					}
				}
				
				/**
				 * Returns the tag of the checked radio button, so the group needs a checked button
				 * carrying a tag.
				 */
				private String _getRadioGroupValue(RadioGroup rG){
					int selectedId = rG.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) findViewById(selectedId);
					return rb.getTag().toString();
				}
				
				
				/**
				 * Wires next and previous buttons named <pre><i>_next and <pre><i>_previous for i
				 * from 1 to max, e.g. pre 'wiz' and i 2 give wiz2_next; missing buttons are
				 * skipped.
				 */
				protected void installNPNavigation(int max, String pre, View.OnClickListener onClickListener, View.OnClickListener onClickListener2){
					for(int i=1; i<=max; i++){
						final Button tempButton = (Button) this.findViewById(AADEUtil.getResId(this,"id/"+pre+i+"_next"));
						if(tempButton!=null){
							tempButton.setOnClickListener(null);
							tempButton.setOnClickListener(onClickListener);
						}
						
						final Button tempButton1 = (Button) this.findViewById(AADEUtil.getResId(this,"id/"+pre+i+"_previous"));
				
						if(tempButton1!=null){
							tempButton1.setOnClickListener(null);
							tempButton1.setOnClickListener(onClickListener2);
						}
					}
				}
				
				
				/**
				 * With v null both diabetes ticks are cleared; otherwise the icon whose number
				 * matches v's tag (1 or 2) gets the tick and becomes currentDType.
				 */
				private void handleDTypeSwitch(View v){
					for(int a=1; a<=2; a++){
						int resID = getResources().getIdentifier("profile_diabetesTypeIcon"+a, "id", this.getPackageName());
						ImageView aadeDType = (ImageView) findViewById(resID);
						if(v==null){
							aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
						}else{
							if(a==Integer.parseInt(v.getTag().toString())){
								aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
								currentDType = a;
							}else{
								aadeDType.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
								
							}
						}
					}
					
					profileRequiresSave = true;
				}
				
				/**
				 * Validates the form, copies every field into the profile_ fields and
				 * AADEHealth.myProfile, then sends the save; profileSaveInterface finishes the
				 * work when the server answers. When validation fails profileRequiresSave stays
				 * true.
				 */
				void _saveProfile(){
					

					// firstSave must be set before checkProfileIsFilled, which adds the e-mail and
					// password checks only on a first save.
					firstSave = AADEHealth.myProfile.getNully() || AADEHealth.myProfile.getEmail().equals("");
					if(checkProfileIsFilled()){				
									
						if(AADEHealth.myProfile!=null){
							uKarma = AADEHealth.myProfile.getKarma();
							unid = AADEHealth.myProfile.getUnid();
						}
							
							EditText fname = (EditText) findViewById(R.id.profile_firstname);
							EditText lname = (EditText) findViewById(R.id.profile_lastname);
							TextView dob = (TextView) findViewById(R.id.profile_DOBField);
							EditText notes = (EditText) findViewById(R.id.profile_notes);
							EditText emx = (EditText) findViewById(R.id.profile_email);
							EditText pwd = (EditText) findViewById(R.id.profile_password);
							
							profile_firstName =fname.getText().toString();
							profile_lastName =lname.getText().toString();
							
							
							
							profile_notes = notes.getText().toString();
							profile_dob = AADEUtil.toUTC(dob.getText().toString());
							AADEHealth.myProfile.setFirstname(profile_firstName);
							AADEHealth.myProfile.setLastname(profile_lastName);
							AADEHealth.myProfile.setDOB(profile_dob);
							AADEHealth.myProfile.setAbout(profile_notes);
							AADEHealth.myProfile.setPhotoType(currentPhotoType);
							
							// Daily calories, sodium and saturated fat
							
							EditText cals = (EditText) findViewById(R.id.profile_calories);
							EditText sodium = (EditText) findViewById(R.id.profile_sodium);
							EditText fat = (EditText) findViewById(R.id.profile_satfat);
							// Parsing stops at the first bad number, which is printed; values
							// parsed before it stay in the profile_ fields, none reach myProfile,
							// and the rest of the save still runs.
							try{
								profile_calories = Integer.parseInt(cals.getText().toString());
								profile_sodium = Double.parseDouble(sodium.getText().toString());
								profile_satfat = Integer.parseInt(fat.getText().toString());
								
								AADEHealth.myProfile.setCalories(profile_calories);
								AADEHealth.myProfile.setSodium(profile_sodium);
								AADEHealth.myProfile.setSatFat(profile_satfat);
							}catch(Exception e){
								e.printStackTrace();
							}
							profile_email = emx.getText().toString();
							
							AADEHealth.myProfile.setEmail(profile_email);
							
							// The password is sent only on a first save; later changes go through
							// sendChange.
							if(firstSave){
								AADEHealth.myProfile.setPassword(pwd.getText().toString());
							}
							
							RadioGroup gender = (RadioGroup) findViewById(R.id.profile_gender_radioGroup);
							// The checked button's tag holds the stored number, e.g. a tag '0'
							// gives gender 0.
							profile_gender = Integer.parseInt(_getRadioGroupValue(gender));
							
							AADEHealth.myProfile.setGender(profile_gender);
							
							AADEHealth.myProfile.setFacebookId(facebookId);	
							
							RadioGroup dtype = (RadioGroup) findViewById(R.id.profile_dbtGroup);
							currentDType = Integer.parseInt(_getRadioGroupValue(dtype));
							
							AADEHealth.myProfile.setDiabetesType(currentDType);

							profileRequiresSave = false;
							Log.v("aade", "SAAVE");
							// The fourth argument is 0 for a first save and 1 otherwise.
							new Profile_JSONInterface(this, profileSaveInterface, false, firstSave?0:1, AADEHealth.myProfile).execute();
							// The Oplytic registration event is posted to the main-thread handler
							// right after the request starts, without waiting for its answer.
							if(firstSave){
								Message message = oplyticHandler.obtainMessage();
							    message.sendToTarget();
							}
					}else{
						profileRequiresSave = true;
					}
				}

				/**
				 * Set by _saveProfile and cleared by profileSaveInterface on success;
				 * checkProfileIsFilled reads it.
				 */
				private boolean firstSave = false;
				
				/**
				 * Main-looper handler; any message it receives sends the Profile_Created event.
				 */
				Handler oplyticHandler = new Handler(Looper.getMainLooper()) {
				    @Override
				    public void handleMessage(Message message) {
				    	_oplyticSendRegistration();
				    }
				};
				private void _oplyticSendRegistration() {
					Log.v("aade", "Send to oplytic");
					final Map<String, String> map = new HashMap<String, String>();
	            	map.put("_en", "Profile_Created");
	            	OplyticAnalytics.Instance.userDataEvent(map);
				}
				
				/**
				 * Only the first empty required field is reported, in the order first name, last
				 * name, date of birth, calories, sodium, saturated fat. When all are filled, each
				 * zero amount adds its own message, and a first save adds one e-mail or password
				 * error. Any message shows one dialog as '<general> - <reasons>' and returns
				 * false.
				 */
				private boolean checkProfileIsFilled(){
				
					EditText fname = (EditText) findViewById(R.id.profile_firstname);
					EditText lname = (EditText) findViewById(R.id.profile_lastname);
					TextView dob = (TextView) findViewById(R.id.profile_DOBField);
					
					EditText cals = (EditText) findViewById(R.id.profile_calories);
					EditText sod = (EditText) findViewById(R.id.profile_sodium);
					EditText sft = (EditText) findViewById(R.id.profile_satfat);

					
					String msg = "";

					boolean valid = true;
					if(fname.getText().toString().equals("")){
	            		msg += this.getResources().getString(R.string.profile_incomplete_fname);
	            	}else if(lname.getText().toString().equals("")){
	            		msg += this.getResources().getString(R.string.profile_incomplete_lname);
	            	}else if(dob.getText().toString().equals("")){
	            		msg += this.getResources().getString(R.string.profile_incomplete_dob);
	            	}else if(cals.getText().toString().equals("")){
	            		msg += this.getResources().getString(R.string.profile_incomplete_cals);
	            	}else if(sod.getText().toString().equals("")){
	            		msg += this.getResources().getString(R.string.profile_incomplete_sodium);
	            	}else if(sft.getText().toString().equals("")){
	            		msg += this.getResources().getString(R.string.profile_incomplete_satfat);
	            	}else{
				
						if(!cals.getText().toString().equals("")){
							int cvt = Integer.valueOf(cals.getText().toString());
							if(cvt==0){
								msg += this.getResources().getString(R.string.profile_incomplete_cals);
							}
						}
						
						if(!sod.getText().toString().equals("")){
							double cvt = Double.valueOf(sod.getText().toString());
							// Sodium below 0.000001 counts as zero.
							if(cvt<0.000001){
								msg += this.getResources().getString(R.string.profile_incomplete_sodium);
							}
						}
						
						if(!sft.getText().toString().equals("")){
							int cvt = Integer.valueOf(sft.getText().toString());
							if(cvt==0){
								msg += this.getResources().getString(R.string.profile_incomplete_satfat);
							}
						}
	            	}
					
					if(firstSave){
						EditText mail = (EditText) findViewById(R.id.profile_email);
						EditText pw = (EditText) findViewById(R.id.profile_password);
						String email = mail.getText().toString();
						String pass = pw.getText().toString();
						// The e-mail must contain '@' and '.' anywhere, and the password at least
						// 6 characters.
						if(email.equals("") || email.indexOf("@") == -1 || email.indexOf(".") == -1 ){
							msg += this.getResources().getString(R.string.profile_error_email);			
						}else if(pass.length()<6){
							msg += this.getResources().getString(R.string.profile_error_password);
						}
					}
					
					if(!msg.equals("")){
						msg = this.getResources().getString(R.string.incomplete_generalMsg)+" - "+msg;
	            		valid = false;
	            		new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(this.getResources().getString(R.string.profile_incomplete_title))
						.setMessage(msg)
						.setPositiveButton(this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
							
						}).show();
	            	}
					return valid;
				}
				 public void _hideKeyboard(View v){
					 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				 }
				 
					/**
					 * Hook run after a login has replaced the stored profile; empty here.
					 */
					protected void _afterLogin() {
						
					}
					
					
					
					/**
					 * Request 9191 is the READ_PHONE_STATE request made from profileSaveInterface
					 * after error 5000; either result only shows a toast, so the user must save
					 * again.
					 */
					@Override
					public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
					    switch (requestCode) {
					                case 9191:
					                {
					                    // If request is cancelled, the result array is empty.
					                    if (grantResults.length > 0 
					                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					                    	Toast.makeText(this, "Thank you for allowing the permission. Please try saving your profile again.", Toast.LENGTH_SHORT).show();
							              
					                    } else {
					                    	Toast.makeText(this, "Sorry, you denied permission for this app. Please try again before trying this action.", Toast.LENGTH_SHORT).show();
							              
					                    }
					                    return;
					                }
					            }
					}

			
			/**
			 * Server check for showMyProfile: failure shows the profile server error, success
			 * opens the profile screen.
			 */
			protected CheckServerIsAliveJSON.OnResponseListenerAlive onResponseListenerMyProfile = new CheckServerIsAliveJSON.OnResponseListenerAlive() {
					
					@Override
					public void OnResponseListenerAliveFailure(int message) {		
						new AlertDialog.Builder(AADEBaseClass.this)
			    		.setIcon(android.R.drawable.ic_dialog_info)
			    		.setTitle(AADEBaseClass.this.getResources().getString(R.string.server_errorTitle))
			    		.setMessage(AADEBaseClass.this.getResources().getString(R.string.server_errorProfile))
			    		.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), null)
			    		.show();
					}
					
					@Override
					public void OnResponseListenerAliveSuccess() {
						showMyProfileSuccess();
					}

				};
			
			/**
			 * Stores the six RDA values by name; other names are ignored and the failure callbacks
			 * leave the fields at their last values, 0 at first. For a new profile (nully or
			 * without e-mail) it then writes the amounts for the current gender into the profile
			 * and the form: gender 0 male, any other value female.
			 */
			protected SimpleText_JSONInterface.simpleTextResponder rdaListener =
		    		
		    	new SimpleText_JSONInterface.simpleTextResponder() {
		
						@Override
						public void simpleTextFailure(String message) {
							
						}
						
						@Override
						public void simpleTextFailure403() {
							
						}
						
						@Override
						public void simpleTextSuccess(ArrayList<SimpleText_ListItem> result) {
						
						
			
							for(int x = 0; x<result.size();x++){
								SimpleText_ListItem item = result.get(x);
								
								if(item.getName().equals("RDAMaleCalories")){
									// Calories and fat are cut to int; sodium stays a double.
									RDAMaleCalories = (int) item.getValue();
									
								}else if(item.getName().equals("RDAMaleSodium")){
									RDAMaleSodium = item.getValue();
								}else if(item.getName().equals("RDAMaleFat")){
									RDAMaleFat = (int) item.getValue();
									
								}else if(item.getName().equals("RDAFemaleCalories")){
									RDAFemaleCalories = (int) item.getValue();
									
								}else if(item.getName().equals("RDAFemaleSodium")){
									RDAFemaleSodium = item.getValue();
									
								}else if(item.getName().equals("RDAFemaleFat")){
									RDAFemaleFat = (int) item.getValue();
								}
							}
							if(AADEHealth.myProfile.getNully() || AADEHealth.myProfile.getEmail().equals("")){
							if(AADEHealth.myProfile.getGender() == 0){	
								TextView p = (TextView) findViewById(R.id.profile_calories);
								AADEHealth.myProfile.setCalories(RDAMaleCalories);
								p.setText(""+RDAMaleCalories);
								
					    		TextView p1 = (TextView) findViewById(R.id.profile_sodium);
								// Sodium is multiplied by 1000 before it is stored and shown.
								AADEHealth.myProfile.setSodium(RDAMaleSodium*1000);
					    		p1.setText(""+AADEUtil.pNumber((float)(RDAMaleSodium*1000)));
					    		
					    		
					    		TextView p2 = (TextView) findViewById(R.id.profile_satfat);
								AADEHealth.myProfile.setSatFat(RDAMaleFat);
					    		p2.setText(""+RDAMaleFat);
							}else{
								TextView p = (TextView) findViewById(R.id.profile_calories);
								AADEHealth.myProfile.setCalories(RDAFemaleCalories);
					    		p.setText(""+RDAFemaleCalories);
					    		
					    		TextView p1 = (TextView) findViewById(R.id.profile_sodium);
								AADEHealth.myProfile.setSodium(RDAFemaleSodium*1000);
					    		p1.setText(""+AADEUtil.pNumber((float)(RDAFemaleSodium*1000)));
					    		
					    		TextView p2 = (TextView) findViewById(R.id.profile_satfat);
								AADEHealth.myProfile.setSatFat(RDAFemaleFat);
					    		p2.setText(""+RDAFemaleFat);
							}
					    }
					}

					@Override
					public void simpleTextSuccess(SimpleText_ListItem result) {
							
					}

				};
			
				
				/**
				 * Save reply: success rebuilds the stored profile and closes the overlay;
				 * needs-login opens the login screen; failure shows a permission, existing-user or
				 * general error dialog.
				 */
				protected Profile_JSONInterface.OnResponseListenerProfileInterface profileSaveInterface = new Profile_JSONInterface.OnResponseListenerProfileInterface(){
					@Override
					public void OnResponseListenerProfileInterfaceSuccess(
							int id, String t) {
						
						// The local profile is wiped and rebuilt from the profile_ fields copied
						// by _saveProfile, with the new id and token from the reply; a null
						// facebookId is stored as '0'.
						AADEHealth.datasource.wipeProfile();
						AADEHealth.myProfile = AADEHealth.datasource.createProfile(profile_firstName, profile_lastName, ""+currentDType, profile_dob, (facebookId==null?"0":facebookId), ""+currentPhotoType,profile_notes,""+uKarma,profile_email, id, communitySwitch, t, profile_gender, profile_calories, profile_sodium, profile_satfat);
						// The stored profile, read back with the goals kept on this phone.
						AADEHealth.myProfile = AADEHealth.datasource.getMyProfile();
						currentProfile = AADEHealth.myProfile;
						
						updateDrawerProfile(AADEHealth.myProfile, mDrawerList, null);
						firstSave = false;
												
						unid = id;
						token = t;
							// When the upToV3 flag is set, a successful save stores UPTO_V3 as
							// false.
							if(AADEHealth.upToV3){
								SharedPreferences.Editor ex = AADEHealth.prefs.edit();
								ex.putBoolean("UPTO_V3", false);
								ex.commit();
							}
						
						// The overlay closes to the title and buttons saved when the profile
						// opened.
						_closeProfile();
						View tcx = AADEBaseClass.this.findViewById(R.id.profile_firstname);

						if(tcx!=null){
							_hideKeyboard(tcx);
						}
						// setNully(false) runs after getMyProfile has replaced the object, so it
						// marks the reloaded profile.
						AADEHealth.myProfile.setNully(false);
						menu.setVisibility(View.VISIBLE);
					}

					@Override
					public void OnResponseListenerProfileInterfaceNeedsLogin(
							int yes, String no) {
						_showLogin();
					}
					
					@Override
					public void OnResponseListenerProfileInterfaceFailure(
							int error , String token, int internalErrorCode) {
						// profileRequiresSave is set again so the user can retry once the
						// permission question is settled.
						if(error == 5000){
							profileRequiresSave = true;
							
							  // From Android 6.0 (API 23) permissions are granted at run time, so
							  // the dialog can ask for READ_PHONE_STATE with code 9191, answered
							  // in onRequestPermissionsResult; older versions only show an
							  // explanation.
							  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								  
								  
							        new AlertDialog.Builder(AADEBaseClass.this)
									     .setIcon(android.R.drawable.ic_dialog_info)
									     .setTitle(AADEBaseClass.this.getResources().getString(R.string.server_permissionTitle))
									     .setMessage(AADEBaseClass.this.getResources().getString(R.string.server_permissionTextCanGrant))
									     .setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
									         public void onClick(DialogInterface dialog, int which) { 
									        	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										        		 requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 9191);
										            }
									         }
									      })
									     .setNegativeButton(AADEBaseClass.this.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
									            public void onClick(DialogInterface dialog, int which) { 
									            	
									             }
									          })
									     .show();
							  
					        }else{
					 
					        	 AlertDialog.Builder builder = new AlertDialog.Builder(AADEBaseClass.this)
							    		.setIcon(android.R.drawable.ic_dialog_info)
							    		.setTitle(AADEBaseClass.this.getResources().getString(R.string.server_permissionTitle))
							    		.setMessage(AADEBaseClass.this.getResources().getString(R.string.server_permissionText));
							    		builder.setNegativeButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
								            public void onClick(DialogInterface dialog, int which) { 
								            	
								             }
								          });
							    		 builder.show();
							  }
							
							  
						}else if(internalErrorCode == 11001){
							// Internal code 11001 shows the user-exists message: OK goes to the
							// login screen and Cancel keeps the form ready to save.
							new AlertDialog.Builder(AADEBaseClass.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(AADEBaseClass.this.getResources().getString(R.string.profile_save_error))
							.setMessage(AADEBaseClass.this.getResources().getString(R.string.profile_save_userExists))
							.setNegativeButton(AADEBaseClass.this.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) { 
					            	profileRequiresSave = true;
					             }
					          })
							.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									_showLogin();
								}
							 
							}).show();
						}else{
							
							new AlertDialog.Builder(AADEBaseClass.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(AADEBaseClass.this.getResources().getString(R.string.server_errorTitle))
							.setMessage(AADEBaseClass.this.getResources().getString(R.string.server_errorProfile))
							.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									profileRequiresSave = true;
								}
								
							}
							).show();
					
						}
						
					}
				};

					/**
					 * Login reply: success stores the new id and token in memory, then fetches the
					 * full profile through obtainUserInfo. Failures map internal codes 11003,
					 * 10001 and 10000 to password, e-mail and malformed-request messages; code 0
					 * shows a logged-out message and opens the login screen.
					 */
					protected Profile_JSONInterface.OnResponseListenerProfileInterface loginInterface = new Profile_JSONInterface.OnResponseListenerProfileInterface() {
		
						@Override
						public void OnResponseListenerProfileInterfaceSuccess(
								int id, String t) {
							TextView tv = (TextView) findViewById(R.id.login_email);
							// The e-mail is read here because obtainUserInfo puts it into the
							// profile it stores.
							profile_email = tv.getText().toString();
							_hideKeyboard(tv);
							
							AADEHealth.myProfile.setUnid(id);
							AADEHealth.myProfile.setToken(t);
						
							new Profile_JSONInterface(AADEBaseClass.this, obtainUserInfo).execute();
						
						}
		
						@Override
						public void OnResponseListenerProfileInterfaceNeedsLogin(
								int yes, String no) {
							_showLogin();
							
						}
		
						@Override
						public void OnResponseListenerProfileInterfaceFailure(
								int error, String token, int internalErrorCode) {
								String msg = "";
							if(internalErrorCode == 11003){
								msg = AADEBaseClass.this.getResources().getString(R.string.profile_login_error_password);
							}else if(internalErrorCode == 10001){
								msg = AADEBaseClass.this.getResources().getString(R.string.profile_login_error_email);
							}else if(internalErrorCode == 10000){
								msg = AADEBaseClass.this.getResources().getString(R.string.profile_login_error_malformed);
							}else if(internalErrorCode == 0){
								 msg = "You have successfully logged out";
								 _showLogin();
							 }
							
							new AlertDialog.Builder(AADEBaseClass.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(AADEBaseClass.this.getResources().getString(R.string.profile_login_error_title))
							.setMessage(msg)
							.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
								
							}
							).show();
								
						}
						
					};
					
					/**
					 * The local wipe runs in the needs-login callback, which success runs too. The
					 * stored profile is deleted and replaced by an empty nully profile, the form is
					 * cleared and the screen saved before the profile is restored. Failure does nothing.
					 */
					protected Profile_JSONInterface.OnResponseListenerProfileInterface logoutInterface = new Profile_JSONInterface.OnResponseListenerProfileInterface() {
						
						@Override
						public void OnResponseListenerProfileInterfaceSuccess(
								int id, String t) {
							OnResponseListenerProfileInterfaceNeedsLogin(id, t);
							
						}

						@Override
						public void OnResponseListenerProfileInterfaceNeedsLogin(
								int yes, String no) {
							
							AADEHealth.datasource.wipeProfile();
							AADEHealth.myProfile = new Profile_ListItem();
							AADEHealth.myProfile.setNully(true);
							updateDrawerProfile(AADEHealth.myProfile, mDrawerList, null);
							
							new AlertDialog.Builder(AADEBaseClass.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(AADEBaseClass.this.getResources().getString(R.string.profile_login_error_title))
							.setMessage(AADEBaseClass.this.getResources().getString(R.string.profile_loggedout))
							.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
								
							}
							).show();
							
							// The new-user message is made visible for the next visit to the
							// profile screen.
							LinearLayout ll = (LinearLayout) AADEBaseClass.this.findViewById(R.id.profile_newusermessage);
							ll.setVisibility(View.VISIBLE);
							
							if(!(AADEBaseClass.this.m_currentActivity instanceof Information_Activity)){
								Intent i = new Intent(AADEBaseClass.this.m_currentActivity, Information_Activity.class);
				    			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							}
							AADEBaseClass.this._resetProfile();
							 AADEBaseClass.this.closeDown(0,getPreviousTitlebar(),true);
								
							 AADEBaseClass.this.hideAllButtons();
							 AADEBaseClass.this.showButtons(giveLastButtons());
							
						}

						@Override
						public void OnResponseListenerProfileInterfaceFailure(
								int error, String token, int internalErrorCode) {
							
						}
					};
					
					/**
					 * Goal count reply; only the community counts are written into the drawer.
					 */
					protected Profile_JSONInterface.OnResponseListenerGoalStatGetInterface quickGoals = new Profile_JSONInterface.OnResponseListenerGoalStatGetInterface() {

						@Override
						public void gsFailure() {
							
						}

						@Override
						public void gsFailure403() {
							
						}

						@Override
						public void gsSuccess(ArrayList<Goal_StatListItem> communityList, ArrayList<Goal_StatListItem> goalList) {
							try{
								if(AADEHealth.navigationArray!=null && AADEHealth.navigationArray.size()>0){
									// Community entries follow the goal entries in the drawer
									for(int z=0; z<communityList.size(); z++){
										// Example: with 7 entries in goalList and 7 behaviour
										// rows, community count 0 goes to index 15, the first row
										// after the community heading at 14.
										AADEHealth.navigationArray.get(z+8+goalList.size()).setCounter(communityList.get(z).getTot());
									}
									drawerListAdapter.update(AADEHealth.navigationArray);
								}
							}catch(Exception e){
								// An exception, such as an index past the end of navigationArray,
								// is printed and the counters set before it stay.
								e.printStackTrace();
							}
						}
					};
					
					/**
					 * User info reply after a login; only the profile variant of quickSuccess does
					 * any work.
					 */
					protected Profile_JSONInterface.OnResponseListenerQuickGetInterface obtainUserInfo = new Profile_JSONInterface.OnResponseListenerQuickGetInterface() {

						@Override
						public void quickSuccess(Profile_ListItem p, int unid, String token) {
							// The server profile replaces the local one, keeping the login e-mail
							// and token, and the stored copy is read back.
							AADEHealth.datasource.wipeProfile();
							p.setEmail(profile_email);
							p.setToken(token);
							AADEHealth.myProfile = AADEHealth.datasource.createProfile(p);
							AADEHealth.myProfile = AADEHealth.datasource.getMyProfile();
							currentProfile = AADEHealth.myProfile;
							updateDrawerProfile(AADEHealth.myProfile, mDrawerList, null);
							// Closes the login overlay to the title and buttons saved when the
							// profile opened, since _showLogin skipped its own backup.
							closeDown(0,getPreviousTitlebar(),true);
							hideAllButtons();
							showButtons(giveLastButtons());
							AADEHealth.myProfile.setNully(false);
							_afterLogin();
						}

						@Override
						public void quickSuccessFailure() {
							
						}

						@Override
						public void quickFailure403() {
							
						}

						@Override
						public void quickSuccess(int unid, String token) {
							
						}
					};
					
					/**
					 * Forgotten-password reply handler.
					 */
					protected Profile_JSONInterface.OnResponseListenerResetInterface resetPassword  = new Profile_JSONInterface.OnResponseListenerResetInterface() {
	
						@Override
						public void resetSuccess(int id, String t) {
							
							// Success closes the dialog and shows the reset-sent message.
							forgottenFragment.dismiss();
							new AlertDialog.Builder(AADEBaseClass.this)
						    						    		.setIcon(android.R.drawable.ic_dialog_info)
						    						    		.setTitle(AADEBaseClass.this.getResources().getString(R.string.forgotten_title))
						    						    		.setMessage(AADEBaseClass.this.getResources().getString(R.string.forgotten_body))
						    						    		.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), null)
						    						    		.show();
						}

						@Override
						public void resetFailure(String message, int unid,
								int errorCode) {
							// 10000 and 10001 both show the unknown e-mail message, other positive
							// codes a general form error, and zero or negative codes just close
							// the dialog.
							if(errorCode == 10000 || errorCode == 10001){
								new AlertDialog.Builder(AADEBaseClass.this)
				    		    		.setIcon(android.R.drawable.ic_dialog_info)
				    		    		.setTitle(AADEBaseClass.this.getResources().getString(R.string.general_form_error))
				    		    		.setMessage(AADEBaseClass.this.getResources().getString(R.string.forgotten_error_noemail))
				    		    		.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), null)
				    		    		.show();
							}else if(errorCode > 0){
								new AlertDialog.Builder(AADEBaseClass.this)
		    		    		.setIcon(android.R.drawable.ic_dialog_info)
		    		    		.setTitle(AADEBaseClass.this.getResources().getString(R.string.general_form_error))
		    		    		.setMessage(AADEBaseClass.this.getResources().getString(R.string.general_form_message))
		    		    		.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), null)
		    		    		.show();
							}else{
								forgottenFragment.dismiss();
							}
						}
						
					};
					
					/**
					 * Change e-mail and password reply handler.
					 */
					protected Profile_JSONInterface.OnResponseListenerChangeEmailPasswordInterface changeEmailPassword = new Profile_JSONInterface.OnResponseListenerChangeEmailPasswordInterface() {
	
						@Override
						public void capSuccess(
								int id, String t) {
							// The new token is kept in memory and in the datasource.
							AADEHealth.myProfile.setToken(t);
							AADEHealth.datasource.setProfileToken(t);
							// The new e-mail, set on the profile by the interface, is kept on the phone too.
							AADEHealth.datasource.wipeProfile();
							AADEHealth.datasource.createProfile(AADEHealth.myProfile);
							setProfileField("profile_email", AADEHealth.myProfile.getEmail());
							changeFragment.dismiss();
							new AlertDialog.Builder(AADEBaseClass.this)
						    						    		.setIcon(android.R.drawable.ic_dialog_info)
						    						    		.setTitle(AADEBaseClass.this.getResources().getString(R.string.nutrition_cp_success_title))
						    						    		.setMessage(AADEBaseClass.this.getResources().getString(R.string.nutrition_cp_success_body))
						    						    		.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), null)
						    						    		.show();
						}

						@Override
						public void capFailure(
								String message, int unid, int errorCode) {
							// The dialog closes before the error shows, so the user must reopen it
							// to try again.
							changeFragment.dismiss();
							if(errorCode == 11003){
								new AlertDialog.Builder(AADEBaseClass.this)
			    		    		.setIcon(android.R.drawable.ic_dialog_info)
			    		    		.setTitle(AADEBaseClass.this.getResources().getString(R.string.nutrition_cp_success_title))
			    		    		.setMessage(AADEBaseClass.this.getResources().getString(R.string.profile_login_error_password))
			    		    		.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), null)
			    		    		.show();
				
							}else{
								new AlertDialog.Builder(AADEBaseClass.this)
			    		    		.setIcon(android.R.drawable.ic_dialog_info)
			    		    		.setTitle(AADEBaseClass.this.getResources().getString(R.string.nutrition_cp_success_title))
			    		    		.setMessage(AADEBaseClass.this.getResources().getString(R.string.nutrition_cp_fail_body))
			    		    		.setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), null)
			    		    		.show();
							}
						}

					};
			
					
					/**
					 * Indexes 3 and 4 are the meals and recipes entries added by
					 * _installNavigation.
					 */
					protected Nutrition_JSONInterface.myStatsListener  nutritionStatsResponder = new Nutrition_JSONInterface.myStatsListener() {
					
						@Override
						public void myStatsSuccess(int meals, int recipes) {
							if(AADEHealth.navigationArray!=null && AADEHealth.navigationArray.size()>0){
								AADEHealth.navigationArray.get(3).setCounter(meals);
								AADEHealth.navigationArray.get(4).setCounter(recipes);
								
								// The recipe count is also kept in AADEHealth._recipeTotal.
								AADEHealth._recipeTotal = recipes;
								drawerListAdapter.update(AADEHealth.navigationArray);
							}
						}
	
						@Override
						public void myStatsSuccessFailure(String message) {
							
						}

						@Override
						public void myStatsSuccessFailure403() {
					
						}
					};
					
					/**
					 * Returns to child 0 with the saved title and restores the buttons backed up
					 * when the profile opened.
					 */
					public void _closeProfile(){
						closeDown(0, getPreviousTitlebar(), false);
						hideAllButtons();
						showButtons(giveLastButtons());
					}
					
					/**
					 * Opens the login overlay (depth 3) unless it is already open. Both one-shot
					 * flags are set first so flipUp keeps the title and buttons saved when the
					 * profile opened; leaving login returns to the profile, and leaving the
					 * profile to the earlier screen.
					 */
					public void _showLogin(){
						if(!isInLogin()){
						 _dontStoreTitlebar = true;
					    	_dontBackupButtons = true;
					    	
							EditText password_field = (EditText) findViewById(R.id.login_password);
							password_field.setTransformationMethod(new PasswordTransformationMethod());
							// The password field is cleared and masked each time the login screen
							// opens.
							password_field.setText("");
							
							flipUp(3,R.string.profile_login_title, false);
							hideAllButtons();
							showButtons(cancel);
							
							
							TextView tv = (TextView) findViewById(R.id.login_email);
							tv.requestFocus();
			
							// The e-mail field is prefilled from the stored profile.
							tv.setText(AADEHealth.myProfile.getEmail());
						}
						_closeDrawer();
					}
					
					/**
					 * Sends the typed e-mail and password; loginInterface handles the answer.
					 */
					public void _performLogin(){

						TextView tv = (TextView) findViewById(R.id.login_email);
						TextView pw = (TextView) findViewById(R.id.login_password);
						new Profile_JSONInterface(AADEBaseClass.this, loginInterface, tv.getText().toString(), pw.getText().toString()).execute();
						
					}
					
					/**
					 * Clears the login fields and the token, in memory and in the datasource,
					 * before asking the server to log out; logoutInterface then wipes the local
					 * profile.
					 */
					public void _performLogout(){
						EditText le = (EditText) findViewById(R.id.login_email);
						EditText lp = (EditText) findViewById(R.id.login_password);
						le.setText("");
						lp.setText("");
						AADEHealth.myProfile.setToken("");
						AADEHealth.datasource.setProfileToken("");
						new Profile_JSONInterface(AADEBaseClass.this, logoutInterface).execute();
						
					}
					
			/**
			 * Opens the Facebook overlay (depth 2) without replacing the saved title and buttons,
			 * sets up the login button with the email permission and a user callback, and wires
			 * 'use this profile'. photo false sets isSharingDirect. Any failure, such as a missing
			 * Facebook view, shows the no-Facebook dialog.
			 */
			public void showFacebookLogin( boolean photo, boolean alsoUpdateServer){
				
				try{
					
					_dontStoreTitlebar = true;
					_dontBackupButtons = true;
					
					flipUp(2,R.string.facebook_titleBar, false);
					hideAllButtons();
					
					showButtons(cancel);
					profilePictureView = (ProfilePictureView) findViewById(R.id.facebook_profilePicture);
					facebookLogin = (LoginButton) findViewById(R.id.facebook_login_button);
					facebookLogin.setReadPermissions(PERMISSIONS);
				

					facebookLogin.setUserInfoChangedCallback(null);
					// Each fetched user is stored and passed through updateUI, which fills the
					// form and picks the visible controls.
					facebookLogin.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
						
		
						  @Override
						  public void onUserInfoFetched(GraphUser user) {
							  
							  AADEBaseClass.this.user = user;

							  updateUI();
							  
						  }
		
					});
		
				facebookUTP = (Button) this.findViewById(R.id.facebook_useThisProfile);
				

				
				facebookUTP.setOnClickListener(null);
				facebookUTP.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						
						ImageView iv = (ImageView) findViewById(R.id.profile_2_icon);

						// Marks photo 2 as chosen, steps back from depth 2 to the profile, and
						// from then on lets icon 2 select the photo directly.
						handleProfilePhotoSwitch(iv);
						 _handleBackCommon();
						 iv.setOnClickListener( new View.OnClickListener() {
							public void onClick(View v) {
								handleProfilePhotoSwitch(v);
							}
						});
					}
				});
				
					isSharingDirect =  !photo;
				
				
				facebookSpinner = (LinearLayout) this.findViewById(R.id.facebook_spinner);
				// The spinner stays until updateUI decides which controls to show.
				facebookSpinner.setVisibility(View.VISIBLE);
				updateUI();
				}catch(Exception e){
					new AlertDialog.Builder(AADEBaseClass.this).setTitle(AADEBaseClass.this.getResources().getString(R.string.facebook_titleBar)).setMessage(AADEBaseClass.this.getResources().getString(R.string.facebook_nofb))
				    .setPositiveButton(AADEBaseClass.this.getResources().getString(R.string.button_ok), null)
				    .show();	
				}
			}
				    
				    
				    
					    /**
					     * Stores the session from the helper callback, then runs the shared
					     * updateUI.
					     */
					    protected void updateUI(Session session, SessionState state, Exception exception) {
					        this.session = session;
					        
					        updateUI();
					    }
					    
					  /**
					   * Ensures an active Facebook session, building an unopened one when there is
					   * none or it is closed, and acts only after showFacebookLogin has set
					   * facebookSpinner. An open session without a user sends a me request whose
					   * answer calls updateUI again; with a user, empty name, birthday and e-mail
					   * fields are filled and 'use this profile' appears; otherwise the login
					   * button is shown.
					   */
					  protected void updateUI() {
						    	session = Session.getActiveSession();
						        if (session == null || session.getState().isClosed()) {
						            Session newSession = new Session.Builder(this).build();
						            Session.setActiveSession(newSession);
						            session = newSession;
						        }
						    	
						        if(facebookSpinner!=null){
									boolean enableButtons = false;
						        
							        if( session != null && session.isOpened()){
							        	enableButtons = true;
							        }
								    facebookSpinner.setVisibility(View.VISIBLE);
								    
								    
							        if(user==null){
								        if(session!=null && session.isOpened()){
									    	
											Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
												  @Override
												  public void onCompleted(GraphUser user, Response response) {
											
														  // The answer is used only if the session has not
														  // been replaced meanwhile; once user is set the next
														  // updateUI skips the request, which ends the loop.
														  if (session == Session.getActiveSession()) {
															  AADEBaseClass.this.user = user;
										
															  updateUI();
														  }
													  }
											  });
											  Request.executeBatchAsync(request);
								        }
							        
							      
									}
							        	
								       
							        
							        if(enableButtons && user!=null){
							        	profilePictureView.setProfileId(user.getId());
								        facebookId = user.getId();
					
								        if(AADEHealth.myProfile.getFirstname().equals("")  && user.getFirstName()!=null){
								        	setProfileField("profile_firstname",  user.getFirstName());
								        }
								        
								        if(AADEHealth.myProfile.getLastname().equals("") && user.getLastName() !=null){
								        	setProfileField("profile_lastname",  user.getLastName());
								        }
								        
								        if(AADEHealth.myProfile.getDOB().equals("") && user.getBirthday()!=null){
								        	// getLocalDate's result is split as day/month/year,
								        	// e.g. '05/03/1980' sets day 5, month 2 and year 1980.
								        	String ub = AADEUtil.getLocalDate(this, user.getBirthday());
								        	String[] ubs = ub.split("/");
								        	dob_day = Integer.valueOf(ubs[0]);
								        	dob_month = Integer.valueOf(ubs[1]) -1;
								        	dob_year = Integer.valueOf(ubs[2]);
								        	TextView dobf = (TextView) findViewById(R.id.profile_DOBField);
						        			dobf.setText(ub);
								        }
										TextView ft = (TextView) findViewById(R.id.facebook_title);
						        	ft.setText(this.getResources().getString(R.string.facebook_loggedIn2));
								      
									    // A Facebook user without an e-mail is not offered: the
									    // login button returns and an error dialog explains it.
									    if(user.getProperty("email") == null){
									    	facebookUTP.setVisibility(View.GONE);
									    	facebookSpinner.setVisibility(View.GONE);
									    	facebookLogin.setVisibility(View.VISIBLE);
									    	
											new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.facebook_titleBar)).setMessage(getResources().getString(R.string.facebook_noEmailError))
										    .setPositiveButton(getResources().getString(R.string.button_ok), null)
										    .show();
									    	
									    }else{
					
							        	 facebookEmail = user.getProperty("email").toString();
							        	   			EditText et = (EditText) findViewById(R. id.profile_email);
							        	   			// The Facebook e-mail only fills an empty field, so
							        	   			// an address already typed is kept.
							        	   			if (et.getText().toString().equals("")){
							        	   				if(currentProfile!=null) currentProfile.setEmail(facebookEmail);
							        	   				setProfileField( "profile_email", facebookEmail);
							        	   			}
							        	   			
										    	facebookUTP.setVisibility(View.VISIBLE);					    			
									    
									    	
										   
									    	facebookSpinner.setVisibility(View.GONE);


									    	facebookLogin.setVisibility(View.GONE);

							        		ImageView iv = (ImageView) findViewById(R.id.facebook_profilePictureTrue);
										    ImageLoader imageLoader = new ImageLoader(this);
											imageLoader.DisplayImage(this.getResources().getString(R.string.FB_ImageBase)+facebookId+this.getResources().getString(R.string.FB_ImageBaseAppend), iv, true);
									
											iv = (ImageView) findViewById(R.id.profile_2_icon);
											imageLoader.DisplayImage(this.getResources().getString(R.string.FB_ImageBase)+facebookId+this.getResources().getString(R.string.FB_ImageBaseAppend), iv, true);
											
									    }
									    
									    
						        	}else{
			
								    	facebookUTP.setVisibility(View.GONE);
					    		    	profilePictureView.setProfileId(null);

								    	facebookSpinner.setVisibility(View.GONE);
								    	facebookLogin.setVisibility(View.VISIBLE);
									
							        }
						        }
					  }
			
				/**
				 * Downloads a bitmap off the main thread and sets it as the background of an
				 * ImageView held through a WeakReference, so a pending download does not keep the
				 * view alive.
				 */
				public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
					private final WeakReference<ImageView> imageViewReference;

					public ImageDownloaderTask(ImageView imageView) {
				        imageViewReference = new WeakReference<ImageView>(imageView);
				    }

					@Override
					protected Bitmap doInBackground(String... params) {
						return downloadBitmap(params[0]);
					}
					
					@Override
					protected void onPostExecute(Bitmap bitmap) {
				        // A cancelled task drops its bitmap, and a view that has been collected is
				        // skipped.
				        if (isCancelled()) {
				            bitmap = null;
				        }

				        if (imageViewReference != null) {
				            ImageView imageView = imageViewReference.get();
				            if (imageView != null) {
				                if (bitmap != null) {
				                    Drawable dr = new BitmapDrawable(bitmap);
				                    imageView.setBackgroundDrawable(dr);
				                }
				            }
				        }
				    }

					/**
					 * Returns null for any status other than 200 or any error, which is logged;
					 * the connection is disconnected in finally either way.
					 */
					private Bitmap downloadBitmap(String url) {
					        HttpURLConnection urlConnection = null;
					        Bitmap bmap = null;

				         try {
					            URL uri = new URL(url);
					            urlConnection = (HttpURLConnection) uri.openConnection();
					            int statusCode = urlConnection.getResponseCode();
					            if (statusCode != 200) {
					            	return null;
					            }
					            
					            InputStream inputStream = urlConnection.getInputStream();
					            if (inputStream != null) {
					            	bmap = BitmapFactory.decodeStream(inputStream);
					            }
					        } catch (Exception e) {
					            Log.w("ImageDownloader", "Error downloading image from " + url);
					        } finally {
					            if (urlConnection != null) {
					                urlConnection.disconnect();
					            }
					        }

					        return bmap;
					}
					
				}
				
				/**
				 * Spans the first occurrence of link in ss; link must occur in the text, since a
				 * missing link gives start -1, which setSpan rejects.
				 */
				protected void setSpanOnLink(SpannableString ss, String link, ClickableSpan cs ){
					String text = ss.toString();
					
					 int start = text.indexOf(link);
					 int end = start + link.length();
					
					 ss.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				}

				

}
