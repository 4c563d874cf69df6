/*
 * Runs the behaviours screen: a list of behaviours opens a detail page with a paged scroller and
 * that behaviour's community goals, shown either as five infinite gallery ribbons or as an
 * endlessly paged list. From there the user drills into a profile, a goal, its check-ins, a report
 * form or a boost form, all children of behaviourFlipperCore, and depth records which child is
 * showing so _handleBackCommon can unwind one level at a time. Every loader feeds profiles into
 * the shared communityProfiles list, and showGoal and showProfile look goals and profiles up
 * there. Only one cancellable loader is kept in communityAsync, and each new one cancels the last.
 */
package com.soltano.health;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.soltano.health.LoadCommunityCheckinsJSON.OnResponseListenerCommunityCheckins;
import com.soltano.health.LoadCommunityProfileJSON.OnResponseListenerCommunityProfile;
import com.soltano.health.LoadCommunityProfilesJSON.OnResponseListenerCommunityProfiles;
import com.soltano.health.PostBoostInterfaceJSON.OnResponseListenerPostBoostInterface;
import com.soltano.health.ProfileReportInterfaceJSON.OnResponseListenerProfileReportInterface;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * <p>This Class is for Displaying Behaviours and Goals.</p>
 *
 */
public class BehavioursActivity extends AADEBaseClass implements OnClickListener {
	/**
	 * Behaviour index list; its rows carry the behaviour id that showDetail reads, so the header
	 * row added in onCreate does not shift which behaviour is opened.
	 */
	private ListView behaviours_list;
	private BehavioursIndexAdapter viewAdapter;
	private Context context;
	/**
	 * behaviourFlipper switches the goal view between grid (child 0) and list (child 1);
	 * behaviourFlipperCore holds the drill-down screens at children 0 (all behaviours) to 7
	 * (boost), matching the values kept in depth.
	 */
	private ViewFlipper mainView, checkinFlipper, behaviourFlipper, behaviourFlipperCore;
	/**
	 * Behaviour whose detail is open; its id is the behaviour type every community loader and the
	 * simulated icon click in the profile response use.
	 */
	private BehaviourListItem currentItem;
	private GoalListItem currentGoal;
	private ListView cgoalsList;
	private GoalsIndexAdapter cgoalsAdapter;
	/**
	 * Every community profile received so far, from the galleries through updateGoalTotals and
	 * from both list listeners; null until the first of them delivers, and never cleared, so it
	 * grows across behaviours.
	 */
	private ArrayList<Profile_ListItem> communityProfiles;
	/**
	 * Goals listed for the current behaviour; the first list page replaces it and later pages
	 * append to it.
	 */
	private ArrayList<GoalListItem> gProfs;
	/**
	 * Most recent cancellable community load (check-ins, one profile, or the first list page); it
	 * is cancelled before a new one is stored so a late response cannot overwrite a newer screen.
	 */
	private AsyncTask<String, Integer, Integer> communityAsync;
	/**
	 * Index of the core flipper child now showing, as returned by pushIn, flipUp, instantSwitch,
	 * closeDown and backupView; _handleBackCommon branches on it.
	 */
	private int depth;
	/**
	 * Created on first use and reused, so every start clears its extras before adding the one for
	 * this request.
	 */
	private Intent goalIntent;
	/**
	 * When true, back from a goal returns to the profile (child 3) instead of the behaviour detail
	 * (child 1).
	 */
	private boolean viaProfile = false;
	private InfiniteGallery g, g2, g3, g4, g5;
	/**
	 * Ribbon sizes in dp, overwritten in onCreate by screen size before gallerySetup passes them
	 * to each gallery.
	 */
	private int ribbonHeight = 50;
	private int ribbonWidth = 50;
	private int ribbonOnScreen = 5;
	private int ribbonPadding = 17;
	private int ribbonStart = 0;
	/**
	 * Passed unchanged to each gallery's setup along with the sizes; its meaning lives in that
	 * gallery code.
	 */
	private int ribbonBounceback = 1450;
	/**
	 * List page size is goalsOnScreen + 1: 6 rows by default, 11 on screens at least 1440 pixels
	 * wide.
	 */
	private int goalsOnScreen = 5;
	private int ribbonSpacing = 5;
	/**
	 * Boost option rows; their tags pick which tick handleBoostSwitch marks.
	 */
	private LinearLayout bo1, bo2, bo3, bo4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so anonymous listeners can reach the activity context for animations and adapters.
		context = this;
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View informationView = inflater.inflate(
				R.layout.activity_behaviours, frameLayout, false);
		// The screen layout is inflated into the base class's content frame, so all later
		// findViewById calls find views inside it.
		frameLayout.addView(informationView);
		// Recorded so a restart can return to this screen.
		AADEUtil.putLastActivity("Behaviours");

		// Starts empty rather than null so a page appended before the first list response has a
		// list to add to.
		gProfs = new ArrayList<GoalListItem>();
		
		try {
			LayoutInflater inflaterHeader = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View headerView = inflaterHeader.inflate(R.layout.list_behaviours_header, null, false);
			behaviours_list = (ListView) findViewById(R.id.behaviours_list);
			viewAdapter = new BehavioursIndexAdapter(getApplicationContext(), AADEHealth.behavioursArray);
			// Header is added before setAdapter because older ListView versions reject headers
			// added after an adapter is set.
			behaviours_list.addHeaderView(headerView);
			behaviours_list.setFastScrollEnabled(false);
			behaviours_list.setAdapter(viewAdapter);
			behaviours_list.setDivider(null);
			
			/**
			 * 	Round 2. New user has entered data but has no profile yet,
			 *  so send them on to fill one in.
			 */
			if(AADEHealth.myProfile.getNully()){
				// Online, GoalsActivity is asked for profile round 2 and this activity finishes;
				// offline, a dialog sends the user to Information_Activity instead. Setup below
				// still runs in both cases, since finish() does not end onCreate.
				if(isConnectingToInternet()){
					Intent i = new Intent(getApplicationContext(), GoalsActivity.class);
					i.putExtra("fillProfile", 2); // Round 2.
					startActivity(i);
					finish();
		    	}else{
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getResources().getString(R.string.server_errorTitle))
					.setMessage(getResources().getString(R.string.server_errorProfileFirstTime))
					.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent (getApplicationContext(),Information_Activity.class);
							startActivity(i);
							finish();	
						}
						
					}).show();
				}
		    }
			
			// Adjust the ribbon sizes for different screen sizes.
			if(AADEHealth.screenHeight <= 480){
				ribbonHeight = 28;
				ribbonWidth = 28;
				ribbonPadding = 10;
				ribbonStart = 35;
				ribbonOnScreen = 7;
				ribbonBounceback = 650;
				ribbonSpacing = 0;
				LinearLayout upper = (LinearLayout) findViewById(R.id.behaviours_upperPannel);
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, AADEUtil.convertDpToPixels(110));
				upper.setLayoutParams(llParams);
			}else if(AADEHealth.screenHeight <= 800){
				ribbonHeight = 32;
				ribbonWidth = 32;
				ribbonPadding = 4;
				ribbonSpacing = 4;
				ribbonStart = 30;
				ribbonOnScreen = 7;
				ribbonBounceback = 950;
			}else if(AADEHealth.screenWidth < 1440){
				ribbonHeight = 50; 
				ribbonWidth = 50;
				ribbonPadding = 4;
				ribbonSpacing = 4;
				ribbonStart = 30;
				ribbonOnScreen = 5;
				ribbonBounceback = 950;
			}else if(AADEHealth.screenWidth >= 1440){
				ribbonHeight = 70;
				ribbonWidth = 70;
				ribbonStart = -100;
				ribbonPadding = 4;
				ribbonBounceback = 1260;
				ribbonOnScreen = 4;
				goalsOnScreen = 10;
			}
			
			// Must follow the sizing above, since the galleries are built with these values.
			gallerySetup();
			
			// Navigation and animations are set up before the flippers are looked up.
			setNavigation(findViewById(R.id.navigation_block));
			// Setup animations.
			setupAnimations();
			
			mainView = (ViewFlipper) findViewById(R.id.information_flipper);
			mainView.setInAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.push_right_in));
			mainView.setOutAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.push_right_out));

			// Both flippers slide in from the right when their child changes.
			checkinFlipper = (ViewFlipper) findViewById(R.id.aade_checkinFlipper);
			checkinFlipper.setInAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.push_right_in));
			checkinFlipper.setOutAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.push_right_out));
	
			behaviourFlipper = (ViewFlipper) findViewById(R.id.aade_behaviourFlipper);
			behaviourFlipperCore = (ViewFlipper) findViewById(R.id.aade_behaviourFlipperCore);
			cgoalsList = (ListView) findViewById(R.id.community_list);

			// The title view is stored so later navigation helpers can retitle it by string id.
			setTitlebarTitle((TextView) findViewById(R.id.titlebar_title));
			getTitlebarTitle().setText(getString(R.string.titlebar_title_behaviours));
			
		   	/* ------------------  SETUP TOUCHES ------------------  */
			behaviours_list.setOnItemClickListener(new OnItemClickListener() {
				  @Override
				  public void onItemClick(AdapterView<?> av, View view, int pos,	long id) {
					  // With no override, showDetail reads the behaviour id from the tapped row.
					  showDetail(view,null);
				  }
			});
	        // back, report and closeButton are fields the base class supplies; each title-bar
	        // button here ends in either the shared back logic or the report form.
	        back = (Button) findViewById(R.id.titlebar_button_back);
	        back.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
			      _handleBackCommon();
			     }
			});
	        report = (Button) findViewById(R.id.titlebar_button_report);
	        report.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
			      reportWizard();
			     }
			});
	        
	        closeButton = (Button) findViewById(R.id.titlebar_button_close);
	        closeButton.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
			      _handleBackCommon();
			     }
			});
	        // Close is only shown on screens opened with flipUp (check-in list, report, boost).
	        closeButton.setVisibility(View.GONE);
	        
			// Runs after mainView is found, because the fromInformation extra resets that flipper.
			Intent intent = getIntent();
			checkInformationIntent(intent);
	        
	        /* ListView for the MyProfile goals. */
			goalListView = (ListView) findViewById(R.id.goals_listView);
			goalListView.setVisibility(View.VISIBLE);
			if(myGoalsAdapter == null){
				myGoalsAdapter = new MyGoalsIndexAdapter(context.getApplicationContext(), new ArrayList<GoalListItem>(),false,false);
				goalListView.setFastScrollEnabled(false);
				goalListView.setAdapter(myGoalsAdapter);
				goalListView.setDivider(null);
			}
			
			
			// The shared datasource is created on first need and opened here; onPause and
			// onDestroy close it.
			if(AADEHealth.datasource == null){
				AADEHealth.datasource = new AADEDatasource(context.getApplicationContext());
			}
			AADEHealth.datasource.open();
			
			setUpMenu();
			_closeDrawer();
			
			// No profile, or a profile without a login token, opens the profile screen over this
			// one.
			if(AADEHealth.myProfile.getNully()){
				showMyProfile();
		    }else if(AADEHealth.myProfile.getToken().equals("")){
		    	showMyProfile();
		    }
		}catch(Exception e){
			e.printStackTrace();
			checkForRestart();
		}
	}

	/**
	 * Receives each batch of profiles a gallery loads and appends them to communityProfiles,
	 * creating it on first use; profiles are appended as given, with no check for ones already
	 * held.
	 */
	public void updateGoalTotals(ArrayList<Profile_ListItem> cprofs,int progress){
		if(communityProfiles==null){
			communityProfiles = new ArrayList<Profile_ListItem>();
		}
		for(Profile_ListItem c:cprofs){
			communityProfiles.add(c);
		}
	}
	
	/**
	 * Setup five infinite galleries.
	 */
	private void gallerySetup(){
		// Each gallery gets the same callbacks into this activity plus the ribbon sizes chosen in
		// onCreate.
		g = (InfiniteGallery) findViewById(R.id.gallery1);
		g2 = (InfiniteGallery) findViewById(R.id.gallery2);
		g3 = (InfiniteGallery) findViewById(R.id.gallery3);
		g4 = (InfiniteGallery) findViewById(R.id.gallery4);
		g5 = (InfiniteGallery) findViewById(R.id.gallery5);
		       
		// All galleries are set up independently, each with its own callback into this activity.
		g.setup(new activityInterface(){
			@Override
			public void showProfileInterface(View v,boolean community,int ty){
				showProfile(v,community,ty);
			}
			
			@Override
			public void spinnerInterface(boolean onOff){
				spinner(onOff);
			}

			@Override
			public void rowSpinnerInterface(boolean onOff,int restLoader){
				rowSpinner(onOff,restLoader);
			}

			@Override
			public void showMessageInterface(String m){
				showMessage(m);
			}
			
			@Override
			public void updateGoalTotalsInterface(ArrayList<Profile_ListItem> cprofs,int progress){
				updateGoalTotals(cprofs,progress);
			}
		},ribbonWidth,ribbonHeight,ribbonPadding,ribbonBounceback,ribbonOnScreen);
		g2.setup(new activityInterface(){
			@Override
			public void showProfileInterface(View v,boolean community,int ty){
				showProfile(v,community,ty);
			}
			
			@Override
			public void spinnerInterface(boolean onOff){
				spinner(onOff);
			}

			@Override
			public void rowSpinnerInterface(boolean onOff,int restLoader){
				rowSpinner(onOff,restLoader);
			}

			@Override
			public void showMessageInterface(String m){
				showMessage(m);
			}
			
			@Override
			public void updateGoalTotalsInterface(ArrayList<Profile_ListItem> cprofs,int progress){
				updateGoalTotals(cprofs,progress);
			}
		},ribbonWidth,ribbonHeight,ribbonPadding,ribbonBounceback,ribbonOnScreen);
		g3.setup(new activityInterface(){
			@Override
			public void showProfileInterface(View v,boolean community,int ty){
				showProfile(v,community,ty);
			}
			
			@Override
			public void spinnerInterface(boolean onOff){
				spinner(onOff);
			}

			@Override
			public void rowSpinnerInterface(boolean onOff,int restLoader){
				rowSpinner(onOff,restLoader);
			}

			@Override
			public void showMessageInterface(String m){
				showMessage(m);
			}
			
			@Override
			public void updateGoalTotalsInterface(ArrayList<Profile_ListItem> cprofs,int progress){
				updateGoalTotals(cprofs,progress);
			}
		},ribbonWidth,ribbonHeight,ribbonPadding,ribbonBounceback,ribbonOnScreen);
		g4.setup(new activityInterface(){
			@Override
			public void showProfileInterface(View v,boolean community,int ty){
				showProfile(v,community,ty);
			}
			
			@Override
			public void spinnerInterface(boolean onOff){
				spinner(onOff);
			}

			@Override
			public void rowSpinnerInterface(boolean onOff,int restLoader){
				rowSpinner(onOff,restLoader);
			}

			@Override
			public void showMessageInterface(String m){
				showMessage(m);
			}
			
			@Override
			public void updateGoalTotalsInterface(ArrayList<Profile_ListItem> cprofs,int progress){
				updateGoalTotals(cprofs,progress);
			}
		},ribbonWidth,ribbonHeight,ribbonPadding,ribbonBounceback,ribbonOnScreen);
		g5.setup(new activityInterface(){
			@Override
			public void showProfileInterface(View v,boolean community,int ty){
				showProfile(v,community,ty);
			}
			
			@Override
			public void spinnerInterface(boolean onOff){
				spinner(onOff);
			}

			@Override
			public void rowSpinnerInterface(boolean onOff,int restLoader){
				rowSpinner(onOff,restLoader);
			}

			@Override
			public void showMessageInterface(String m){
				showMessage(m);
			}
			
			@Override
			public void updateGoalTotalsInterface(ArrayList<Profile_ListItem> cprofs,int progress){
				updateGoalTotals(cprofs,progress);
			}
		},ribbonWidth,ribbonHeight,ribbonPadding,ribbonBounceback,ribbonOnScreen);
		
		// Galleries start hidden and rewound until loadCommunityGrid fills them.
		resetGalleries();
		
        // One rlParams instance is given to every container and pad, so every view holding it
        // shares the bottom margin set from the second pass on.
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, AADEUtil.convertDpToPixels(ribbonHeight)); 
        RelativeLayout.LayoutParams wdParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, AADEUtil.convertDpToPixels(ribbonHeight));
        
		// Views are found by composed resource names, e.g. x = 3 looks up gallery3Container,
		// gallery3ContainerPad and gallery3Emoticon; only galleries 2 to 5 have a pad.
		for(int x=1;x<=5;x++){
			int resId = getResources().getIdentifier("gallery"+x+"Container", "id", getPackageName());
			RelativeLayout rl = (RelativeLayout) findViewById(resId);
	        rl.setLayoutParams(rlParams);
	        if(x>1){
				resId = getResources().getIdentifier("gallery"+x+"ContainerPad", "id", getPackageName());
				LinearLayout ll = (LinearLayout) findViewById(resId);
		        rlParams.setMargins(0, 0, 0, AADEUtil.convertDpToPixels(ribbonSpacing));
		        ll.setLayoutParams(rlParams);
	        }
	        
	        if(x==1){
	        	// The chain picks the gallery field that matches x, since the five are separate
	        	// fields rather than an array.
	        	g.setLayoutParams(wdParams);
	        }else if(x==2){
	        	g2.setLayoutParams(wdParams);
		    }else if(x==3){
		    	g3.setLayoutParams(wdParams);
		    }else if(x==4){
		    	g4.setLayoutParams(wdParams);
		    }else if(x==5){
		    	g5.setLayoutParams(wdParams);
		    }
			
			// Must resize the images too.
			resId = getResources().getIdentifier("gallery"+x+"Emoticon", "id", getPackageName());
			ImageView iv = (ImageView) findViewById(resId);
			iv.getLayoutParams().height = AADEUtil.convertDpToPixels(ribbonHeight);
			iv.getLayoutParams().width = AADEUtil.convertDpToPixels(ribbonWidth);
		}
		
		// Screen width in pixels sets how far the ribbons are shifted left.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		MarginLayoutParams mlp = (MarginLayoutParams) g.getLayoutParams();
		
        // Left margin is minus half the screen width minus ribbonStart, in raw pixels: a
        // 1080-pixel-wide screen with ribbonStart 30 gives -570, and a 1440-wide one with
        // ribbonStart -100 gives -620.
        mlp.setMargins(-(metrics.widthPixels/2)-ribbonStart, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        // The first gallery's params object, now carrying the shifted margin, is shared by all
        // five galleries.
        g.setLayoutParams(mlp);
        g2.setLayoutParams(mlp); 
        g3.setLayoutParams(mlp); 
        g4.setLayoutParams(mlp); 
        g5.setLayoutParams(mlp); 

        // Gallery selection callbacks then fire only once a fling settles, not for every item
        // passed during it.
        g.setCallbackDuringFling(false);
        g2.setCallbackDuringFling(false);
        g3.setCallbackDuringFling(false);
        g4.setCallbackDuringFling(false);
        g5.setCallbackDuringFling(false);
	}

	/**
	 * Hides and rewinds all five galleries; called before each grid load and when returning to the
	 * full behaviour list.
	 */
	private void resetGalleries(){
		g.setVisibility(View.GONE);
		g2.setVisibility(View.GONE);
		g3.setVisibility(View.GONE);
		g4.setVisibility(View.GONE);
		g5.setVisibility(View.GONE);

		g.resetToStart();
		g2.resetToStart();
		g3.resetToStart();
		g4.resetToStart();
		g5.resetToStart();
	}
	
	
	/**
	 * 
	 * <p>This function will detect if the user has been sent here from another activity.</p>
	 * 
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent){
		// getIntent() keeps returning the starting intent, so extras that arrive here are handled
		// now rather than in onResume.
		super.onNewIntent(intent);
		checkInformationIntent(intent);
	}
	
	/**
	 * Acts on three navigation extras and removes each one once handled, so the onResume re-check
	 * does not replay it.
	 */
	private void checkInformationIntent(Intent intent){
		/**
		 * Determine where the user has come from.
		 */
		int fromDrawer = intent.getIntExtra("fromDrawer", -1); // Behaviours (details)
		// fromDrawer and fromGoals default to -1 so that 0 stays a valid behaviour id, while
		// fromInformation only acts when positive.
		int fromInfo = intent.getIntExtra("fromInformation", 0);
		int fromGoals = intent.getIntExtra("fromGoals",-1); // Goals (details).
		
		if(fromInfo>0){
			intent.removeExtra("fromInformation");
			// Animations are removed so the jump back to child 0 is instant, then restored for
			// later moves.
			mainView.setInAnimation(null);
			mainView.setOutAnimation(null);
			mainView.setDisplayedChild(0);
			mainView.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in));
			mainView.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out));
			showNavMessage(getResources().getString(R.string.behaviours_bounce));
		}
		/**
		 * Load the behaviour detail.
		 */
		if(fromGoals!=-1){
			// If both fromGoals and fromDrawer are present, both run and the drawer's behaviour is
			// the one left showing.
			showDetail(null,String.valueOf(fromGoals));	
			intent.removeExtra("fromGoals");
			showNavMessage(getResources().getString(R.string.behaviours_bounce2));
		}
		/**
		 * User has loaded from the drawer menu.
		 */
		if(fromDrawer!=-1){
			showDetail(null,String.valueOf(fromDrawer));
			intent.removeExtra("fromDrawer");
		}
	}
	
	/**
	 * 
	 * <p>This function is for showing the various behaviour divisions.</p>
	 */
	@Override
	protected void withinActivitySwitch(int i, String touched){
		// A drawer pick inside this activity opens that behaviour's detail directly, without the
		// push animation.
		super.withinActivitySwitch(i, touched);
		showDetail(null,String.valueOf(i));
	}
	
	/**
	 * Show the behaviours details screen.
	 * 
	 * @param view
	 */
	public void showDetail(View view,String override){
		// A non-null override is an id from navigation and makes the switch instant; otherwise the
		// id is read from the tapped row. A null id does nothing, and a non-numeric id makes
		// parseInt throw.
		String hid;
		
		if(override==null){
			hid = getHid(view,R.id.hid);
		}else{
			hid = override;
		}
		
		if(hid!=null){
			currentItem = AADEHealth.getBehaviourItem(Integer.parseInt(hid));
			
			// Navigation dots.
			LinearLayout nav = (LinearLayout) findViewById(R.id.navigation_dots);
			// Dots are rebuilt for each behaviour because page counts differ.
			nav.removeAllViews();
			
			/* --- Set the values --- */		
			TextView b_title = (TextView) findViewById(R.id.behaviour_title);
			b_title.setText(currentItem.getTitle());
			
			
			/*-------------------------------*/
			/**
			 * Google analytics.
			 */
			// Category: Community
			// Action: View
			// Label: Title
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Community").setAction("View").setLabel(currentItem.getTitle().replace(" ", "")).build());
			Log.v("mTracker","community->view->"+currentItem.getTitle().replace(" ", ""));
			
			
			
			CustomHorizontalScroller cScroller = (CustomHorizontalScroller) findViewById(R.id.custom_scroller);
			
			cScroller.removeAllViews();
			// Old pages are removed before the new behaviour's pages are set; the observer then
			// moves the dots as the user pages.
			cScroller.setFeatureItems(currentItem.getPages(),currentItem.getId());
			
			/* Removes bounce effect */
			cScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
			
			cScroller.setObserver(new CustomHorizontalScroller.CallbackObserver(){
				public void notifyDots(int pos){
					updateDots(pos,R.id.navigation_dots, R.drawable.shape_orangecircle,R.drawable.shape_lorangecircle,false);
				}
			});
			
			// One dot per page of the behaviour.
			nav.addView(buildInfoDots(currentItem.getPages().size(), R.drawable.shape_orangecircle, R.drawable.shape_lorangecircle,5));

			gridbutton = (Button) findViewById(R.id.grid_button);
			gridbutton.setOnClickListener(null);
		   	// Grid and list buttons both call the toggle, which shows whichever goal view is not
		   	// currently displayed.
		   	gridbutton.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
			    	 	handleGoalView();
				     }
			});
		   	
	        listbutton = (Button) findViewById(R.id.list_button);
		    listbutton.setOnClickListener(null);
		    listbutton.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
			    	 handleGoalView();
			     }
			});
		    
		    // Programmatic entry skips mainView's slide animations.
		    if(override!=null){
		    	mainView.setInAnimation(null);
		    	mainView.setOutAnimation(null);
		    }
		    
		    Button gb = (Button) findViewById(R.id.goal_actionButton);
		    // With a profile the button copies the open goal to the user's goals; without one it
		    // asks GoalsActivity for profile setup.
		    if(AADEHealth.myProfile!=null){
		    	gb.setText(getApplicationContext().getResources().getString(R.string.goals_makemine));
		    	gb.setOnClickListener(null);
		    	gb.setOnClickListener(new OnClickListener() {
	    			 @Override
	    		     public void onClick(View v) {
	    				 copyToMyGoals();
	    			 }
	    		});
		    }else{
		    	gb.setText(getApplicationContext().getResources().getString(R.string.goals_setup));
		    	gb.setOnClickListener(null);
		    	gb.setOnClickListener(new OnClickListener() {
	    			 @Override
	    		     public void onClick(View v) {
	    				 if(goalIntent==null){
	    					 goalIntent = new Intent(getApplicationContext(), GoalsActivity.class);
	    				 }
	    				 // Bring an existing GoalsActivity to the front instead of duplicating it.
	    				 goalIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    				 // Clears extras left from an earlier use of the reused intent before
	    				 // adding this request.
	    				 goalIntent.replaceExtras((Bundle) null);
				    	 goalIntent.putExtra("profileSetupRequest", 1);
				    	 startActivity(goalIntent);
	    			 }
	    		});
		    }
		    
		    // Both helpers show child 1 and return its index; instantSwitch avoids the animation
		    // for programmatic entry.
		    if(override!=null){
		    	depth = instantSwitch(behaviourFlipperCore,1,R.string.titlebar_title_behaviours);
		    }else{
		    	depth = pushIn(behaviourFlipperCore,1,R.string.titlebar_title_behaviours);
		    }
		    showButtons(back);
		    
		    // Show the grid view
		    handleGoalView(0);
		}
	}

	/**
	 * Hands the open community goal to GoalsActivity both as an id extra and as the shared static
	 * object.
	 */
	private void copyToMyGoals(){
		if(goalIntent==null){
			 goalIntent = new Intent(getApplicationContext(), GoalsActivity.class);
		 }
		 goalIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		 goalIntent.replaceExtras((Bundle) null);
		 goalIntent.putExtra("fromBehaviours", currentGoal.getId());
		 AADEHealth.sharedGoal = currentGoal; 
		 startActivity(goalIntent);
	}
	
	/**
	 * A goalId of 0 comes from showProfile and opens the user's own goals with no goal shared; a
	 * positive id comes from showGoal and also shares currentGoal.
	 */
	private void pushToMyGoals(int goalId){
		if(goalIntent==null){
			 goalIntent = new Intent(getApplicationContext(), GoalsActivity.class);
		 }
		 if(goalId>0){
			 AADEHealth.sharedGoal = currentGoal;
		 }
		 goalIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		 goalIntent.replaceExtras((Bundle) null);
		 goalIntent.putExtra("fromBehavioursOwnProfile", goalId);
		 startActivity(goalIntent);
	}
	
	/**
	 * Show the Community Goal page.
	 * 
	 * @param view
	 */
	private void showGoal(View view){
		// The row's tag holds the goal id, which is looked up in communityProfiles together with
		// the profile that owns it.
		if(view!=null){
			String hid = String.valueOf(view.getTag());
			if(hid!=null){
							
				currentGoal = AADEHealth.getGoalById(communityProfiles, Integer.parseInt(hid));
				
				
				if(currentGoal!=null){
					currentProfile = AADEHealth.getFeaturedProfileItem(communityProfiles, currentGoal.getProfile());
					
					// The user's own goal opens in GoalsActivity rather than as a community goal.
					if(currentProfile.getId() == AADEHealth.myProfile.getUnid()){
						// Switch to my goals.
						pushToMyGoals(currentGoal.getId());
						
					}else{
					
						// Show the back button and hide the report button at the top.
				    	showButtons(back);
				    	hideButtons(report);
						
						// The check-in request replaces any running community load; its listener
						// redraws the graph when data arrives.
						if(communityAsync!=null){
							communityAsync.cancel(true);
						}
						communityAsync = new LoadCommunityCheckinsJSON(getApplicationContext(),onResponseListenerLoadCheckinsInterface,currentGoal).execute();
	
						/* --- Set the values --- */		
						TextView t = (TextView) findViewById(R.id.goal_title);
						String name = currentGoal.getName();
						// Names longer than 32 characters are cut: a 40-character name shows as
						// its first 32 characters plus three dots.
						if(name.length()>32){
							name = name.substring(0, 32) + "...";
						}
						t.setText(name);
	
						TextView t1 = (TextView) findViewById(R.id.goal_subtext);
						t1.setText(getApplicationContext().getResources().getString(R.string.goal_topText_pp)+" "+currentGoal.getKarma());
					
						TextView t2 = (TextView) findViewById(R.id.goal_accomplishText);
						t2.setText(currentGoal.getAccomplish());
						
						TextView t3 = (TextView) findViewById(R.id.goal_barriers);
						t3.setText(currentGoal.getBarriers());
						
						TextView t4 = (TextView) findViewById(R.id.goal_reminder);
						ReminderListItem r = currentGoal.getReminder();
						// The reminder block shows time, repeat and alert text on three lines, or
						// is hidden when the goal has none.
						if(r!=null){
							t4.setText(getApplicationContext().getResources().getString(R.string.goal_topText_fro)+" "+
									AADEUtil.convertDate(r.getReminderTime())+
									" \n" +
									getApplicationContext().getResources().getString(R.string.goal_topText_ru)+
									" "+AADEUtil.convertRepeat(r.getRepeat(),getApplicationContext())+
									"\n" +
									getApplicationContext().getResources().getString(R.string.goal_topText_alert) + " \""+ r.getAlert() + "\"");
							t4.setVisibility(View.VISIBLE);
						}else{
							t4.setVisibility(View.GONE);
						}
						
						ImageView iv = (ImageView) findViewById(R.id.goal_icon);
						// Icon name uses type + 1, so type 0 maps to mod1_icon_full.
						iv.setImageResource(AADEUtil.getImageId(getApplicationContext(), "mod" + Integer.toString(currentGoal.getType() + 1) + "_icon_full"));
					
						// Show sentiment graph.
						LinearLayout gTitle = (LinearLayout) findViewById(R.id.goal_graphTitle);
						LinearLayout gg = (LinearLayout) findViewById(R.id.goal_graph);
						ImageView ir = (ImageView) findViewById(R.id.goal_arrow);
						
						gg.removeAllViews();
						// Here the graph is drawn whenever check-ins are non-null; the check-in
						// listener also hides it when the list is empty.
						if(currentGoal.getCheckIns()!=null){
							ir.setVisibility(View.VISIBLE);
							// Draw a new sentiment graph.
							if(getResources().getDisplayMetrics().density<2){
								gg.addView(drawCheckinGraph(currentGoal,9));
							}else{
								gg.addView(drawCheckinGraph(currentGoal,10));
							}
							// Tapping the graph opens the full check-in list.
							gg.setOnClickListener(new OnClickListener() {
							     @Override
							     public void onClick(View v) {
							    	 setLastView(2);
							    	 showCheckinList();
							     }
							     
							});
							gTitle.setVisibility(View.VISIBLE);
						}else{
							// Hide
							ir.setVisibility(View.GONE);
							gTitle.setVisibility(View.GONE);
						}
							     
					    Button b = (Button) findViewById(R.id.goal_boostButton);
					    // The boost button records last view 7 before opening the boost form.
					    b.setOnClickListener(new OnClickListener() {
						     @Override
						     public void onClick(View v) {
						    	 setLastView(7);
						    	 boostWizard();
						     }
				     	});
					    
					    // Back returns to the profile when the goal is opened from it.
					    viaProfile = depth == 3;
						depth = pushIn(behaviourFlipperCore,2,R.string.titlebar_title_goal);
					}
				}
			}
		}
	}

    /**
     * Copies the loaded check-ins onto currentGoal and redraws its graph; failure leaves the
     * screen as showGoal drew it.
     */
    protected OnResponseListenerCommunityCheckins onResponseListenerLoadCheckinsInterface = new OnResponseListenerCommunityCheckins(){
        @Override
        public void OnResponseListenerCommunityCheckinsSuccess(GoalListItem goal){
        	
        	if(goal!=null){
	        	// Only the check-ins are copied; the rest of currentGoal stays as listed.
	        	currentGoal.setCheckIns(goal.getCheckIns());
	        	
				// Show the sentiment graph.
				LinearLayout gTitle = (LinearLayout) findViewById(R.id.goal_graphTitle);
				LinearLayout gg = (LinearLayout) findViewById(R.id.goal_graph);
				ImageView ir = (ImageView) findViewById(R.id.goal_arrow);
		        
				
		        gg.removeAllViews();
				// A null or empty list hides the graph title and arrow so there is nothing to tap.
				if(currentGoal.getCheckIns()!=null){
					if(currentGoal.getCheckIns().size()>0){
						// Draw a new sentiment graph.
						ir.setVisibility(View.VISIBLE);
						if(getResources().getDisplayMetrics().density<2){
							gg.addView(drawCheckinGraph(currentGoal,9));
						}else{
							gg.addView(drawCheckinGraph(currentGoal,10));
						}
						
						gg.setOnClickListener(new OnClickListener(){
						     @Override
						     public void onClick(View v){
						    	 setLastView(2);
						    	 showCheckinList();
						     }
						     
						});
						gTitle.setVisibility(View.VISIBLE);
					}else{
						// Hide the arrow for going to the checkin list.
						ir.setVisibility(View.GONE);
						gTitle.setVisibility(View.GONE);
					}
				}else{
					// Hide
					ir.setVisibility(View.GONE);
					gTitle.setVisibility(View.GONE);
				}
        	}
        }
        
        @Override
        public void OnResponseListenerCommunityCheckinsFailure(String error){
        	
        }
        
	};
	
	/**
	 * Show the profile details.
	 * 
	 * @param v
	 */
	private void showProfile(View v, boolean community,int ty){
			String id = String.valueOf(v.getTag());
			
			if(id!=null){
				if(!id.equals("null")){
					// Check if this is yourself.
					if(id.equals(Integer.toString(AADEHealth.myProfile.getUnid()))){
						// Switch to my profile.
						pushToMyGoals(0);
					}else{
						
						// Found in communityProfiles; an id not held there leaves the screen
						// unchanged, though viaProfile is still set.
						Profile_ListItem p = AADEHealth.getProfileItem(Integer.parseInt(id),communityProfiles);
	
						// Remember that goals are reached via a profile, for the back navigation.
						viaProfile = true;
						
						if(p!=null){
							// The cached profile fills the screen at once while the full profile
							// loads in the background, replacing any running community load.
							depth = pushIn(behaviourFlipperCore,3,R.string.titlebar_title_profile);
							showButtons(back,report);
							currentProfile = p;
							if(communityAsync!=null){
								communityAsync.cancel(true);
							}
							communityAsync = new LoadCommunityProfileJSON(getApplicationContext(),onResponseListenerProfileLoad,Integer.parseInt(id)).execute();
							
							updateProfileScroller(p,pScroller,null);
	
							// Seven behaviour icons are found as aade7_0_icon to aade7_6_icon;
							// each is tagged with its index, and ids missing from the layout
							// resolve to null and are skipped.
							for(int a=0;a<=6;a++){
								int resID = getResources().getIdentifier("aade7_"+a+"_icon", "id", getPackageName()); 
								ImageView aadeGoalButton = (ImageView) findViewById(resID);
								if(aadeGoalButton!=null){
									aadeGoalButton.setTag(a);
									aadeGoalButton.setOnClickListener(new OnClickListener() {
										 @Override
									     public void onClick(View v) {
												handleGoalSwitch(v, new AdapterView.OnItemClickListener() {
												  @Override
												  public void onItemClick(AdapterView<?> av, View view, int pos,long id) {
													  // A goal chosen from a profile records last view 3
													  // before opening.
													  setLastView(3);
													  showGoal(view);
												  }
												});
											}
								});
								}
							}
							// The goal-type chooser opens goals directly, without recording a last
							// view.
							obtainAvailableGoalTypes(new AdapterView.OnItemClickListener() {
								  @Override
								  public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
									  showGoal(view);
								  }
							});
						}
				
					}
				}
			}
	}
	
    /**
     * Merges the freshly loaded profile into the master list, makes it current, rebuilds its
     * screen, then clicks the icon for the behaviour being viewed.
     */
    protected OnResponseListenerCommunityProfile onResponseListenerProfileLoad = new OnResponseListenerCommunityProfile(){
        @Override
        public void onLoadCommunityProfileSuccess(Profile_ListItem profile){
            
            /**
             * Update this profile in the master list to pick up the changes in goals.
             */
        	updateProfileInCommunity(communityProfiles,profile);
        	for(GoalListItem item : profile.getGoals()){
        		Log.v("",item.getName());
        	}
            
        	currentProfile=profile;
        	
            // Rebuilt from the loaded profile rather than the cached one.
            updateProfileScroller(profile,pScroller,null);
            
            for(int a=0;a<=6;a++){
                 int resID = getResources().getIdentifier("aade7_"+a+"_icon", "id", getPackageName());
                 ImageView aadeGoalButton = (ImageView) findViewById(resID);
                 if(aadeGoalButton!=null){
                      aadeGoalButton.setTag(a);
                      // Old listeners are cleared before the icons are rewired for the new
                      // profile.
                      aadeGoalButton.setOnClickListener(null);
                      aadeGoalButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              handleGoalSwitch(v, new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> av, View view, int pos,long id) {
                                             setLastView(3);
                                             showGoal(view);
                                        }
                              });
                         }
                      });
                 }
            }
       obtainAvailableGoalTypes(new AdapterView.OnItemClickListener(){
          @Override
          public void onItemClick(AdapterView<?> av, View view, int pos, long id){
                     showGoal(view);
          }
        });
            

            // Simulate a click.
            int resID = getResources().getIdentifier("aade7_"+currentItem.getId()+"_icon", "id", getPackageName());
            ImageView aadeGoalButton = (ImageView) findViewById(resID);
            if(aadeGoalButton!=null){
                  aadeGoalButton.performClick();
            }
       }
        @Override
        public void onLoadCommunityProfileFailure(String error){
             
        }
   };
   
    protected LoadFeaturedProfileKarmaJSON.OnResponseListenerFeaturedKarma onResponseListenerFPKarma = new LoadFeaturedProfileKarmaJSON.OnResponseListenerFeaturedKarma(){
        @Override
        public void OnResponseListenerFeaturedKarmaFailure(String error){
        	
        }
        
        @Override
        public void OnResponseListenerFeaturedKarmaSuccess(ArrayList<Profile_ListItem> cprofs){
        	
        }
    };
	
	/**
	 * Show the checkin list for the current goal.
	 */
	private void showCheckinList(){
		
		// Check-ins open over the goal as child 4, with close replacing back and report.
		depth = flipUp(behaviourFlipperCore,4,R.string.checkin_titleBar);
		showButtons(closeButton);
		hideButtons(report,back);
		
		// Draw the checkin graph.
		LinearLayout gg = (LinearLayout) findViewById(R.id.checkin_graph);
		gg.removeAllViews();
		
		// The larger graph uses 6 below density 2 and 8 otherwise.
		if(getResources().getDisplayMetrics().density<2){
			gg.addView(drawCheckinGraph(currentGoal,6));
		}else{
			gg.addView(drawCheckinGraph(currentGoal,8));
		}
		
		// Draw the list of checkins in a scrollview here
		
		LinearLayout list = (LinearLayout) findViewById(R.id.checkin_wrapper);
		// Rows are rebuilt each time so check-ins from a newer load replace the old ones.
		list.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		   // Reached only from the graph tap, which is wired only when getCheckIns() is non-null.
		   for(int i=0;i<currentGoal.getCheckIns().size();i++){
				final CheckInListItem c = currentGoal.getCheckIns().get(i);
				View vi = inflater.inflate(R.layout.list_checkins, null);
				
				
				TextView nameV = (TextView) vi.findViewById(R.id.checkin_text);
			    nameV.setText(AADEUtil.convertDate(currentGoal.getCheckIns().get(i).getCheckInTime()));

			    TextView id = (TextView) vi.findViewById(R.id.hid);
			    id.setText(Integer.toString(c.getId()));
			    
				ImageView iv = (ImageView) vi.findViewById(R.id.checkin_icon);
				// The row icon is chosen by level, e.g. level 3 gives checkin_3.
				iv.setImageResource(AADEUtil.getImageId(getApplicationContext(), "checkin_"+c.getLevel()));
				
				// Check-ins with an empty note hide the row's note button.
				if(c.getNote().equals("")){
					TextView cib = (TextView) vi.findViewById(R.id.checkin_button);
					if(cib!=null){
						cib.setVisibility(View.GONE);
					}
				}
				
			    // Row taps open that check-in's details on child 5, with last view 3.
			    vi.setOnClickListener(new OnClickListener() {
					       @Override
					       public void onClick(View v) {
					    	   setLastView(3);
							   showCheckinDetails(c,5);
					       }
			    		});
				    vi.postInvalidate();
				    list.addView(vi);
				}
	}
	
	/**
	 * A check-in's details, on this screen's core flipper.
	 */
	@Override
	void showCheckinDetails(CheckInListItem c, int flip) {
		// depth becomes the flip passed in, 5 from the check-in list, so back returns to the list.
		depth = pushIn(behaviourFlipperCore, flip, R.string.checkin_titleBarDetails);
		showButtons(back);
		hideButtons(closeButton, report);
		((TextView) findViewById(R.id.checkin_detail_date)).setText(c.getCheckInTime());
		((TextView) findViewById(R.id.checkin_detail_notes)).setText(c.getNote());
		((ImageView) findViewById(R.id.checkin_detail_icon)).setImageResource(
				AADEUtil.getImageId(this, "checkin_" + c.getLevel() + "_large"));
	}

	/**
	 * Show the report wizard.
	 */
	private void reportWizard(){
		// Report form opens as child 6; the note is limited to 512 characters with a live count.
		depth = flipUp(behaviourFlipperCore,6,R.string.report_wizardTitle);
		hideButtons(report);
		installLimit("report_note",512,"report_note_count");
		
	    Button reportButton = (Button) findViewById(R.id.report_create);
	    reportButton.setOnClickListener(new OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 // The report is only sent when the note is non-empty.
		    	 if(checkReportIsFilled()){
		    		 reportSent();
		    	 }
		     }
     	});
	}
	
	private void reportSent(){
		EditText et = (EditText) findViewById(R.id.report_note);
		// Reports the profile on screen, with the note text.
		new ProfileReportInterfaceJSON(this, onResponseListenerProfileReportInterface, currentProfile.getId(),et.getText().toString()).execute();
	}
	
	protected OnResponseListenerProfileReportInterface onResponseListenerProfileReportInterface = new OnResponseListenerProfileReportInterface(){
		@Override
	    public void OnResponseListenerProfileReportInterfaceFailure(String error){
			// Failure shows the server error appended to the standard text and stays on the form.
			new AlertDialog.Builder(BehavioursActivity.this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(getResources().getString(R.string.server_errorTitle))
            .setMessage(getResources().getString(R.string.server_errorText)+error)
            .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }

            }).show();
		}
		
		@Override
		public void OnResponseListenerProfileReportInterfaceSuccess(int a){

			new AlertDialog.Builder(BehavioursActivity.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.report_wizardTitle))
			.setMessage(getResources().getString(R.string.report_sent))
			.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Confirming success runs back from depth 6 to the profile.
						_handleBackCommon();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}).show();
		}
	};
	

	
	// Additional util required for validating a report.
	private boolean checkReportIsFilled(){
		EditText et = (EditText) findViewById(R.id.report_note);
		boolean isOkay = true;
		if(et.getText().toString().equals("")){
			isOkay = false;
			new AlertDialog.Builder(BehavioursActivity.this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(getResources().getString(R.string.report_incomplete_title))
            .setMessage(getResources().getString(R.string.report_incomplete_text))
            .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }

            }).show();
		}
		return isOkay;
	}
	
	// !! Boost Wizard !! 
	
	protected OnResponseListenerPostBoostInterface onResponseListenerPostBoost = new OnResponseListenerPostBoostInterface(){

		@Override
		public void OnResponseListenerPostBoostInterfaceSuccess() {
			
			  // Message is first name, last initial, sent text and the chosen option's label; the
			  // last name must be non-empty for substring(0,1).
			  new AlertDialog.Builder(BehavioursActivity.this)
		        .setIcon(android.R.drawable.ic_dialog_info)
		        .setTitle(getResources().getString(R.string.boost_title))
		        .setMessage(currentProfile.getFirstname()+" "+
		        		currentProfile.getLastname().substring(0,1)+
		        		" "+
		        		getResources().getString(R.string.boost_notificationSent) + " "+
		        		whatBoost(currentBoost))
		        .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
			 
		        // Back runs straight after show(), so the dialog sits over the goal screen (depth
		        // 7 to 2).
		        _handleBackCommon();

		}

		@Override
		public void OnResponseListenerPostBoostInterfaceFailure(String error) {

			new AlertDialog.Builder(BehavioursActivity.this)
	        .setIcon(android.R.drawable.ic_dialog_info)
	        .setTitle(getResources().getString(R.string.boost_title))
	        .setMessage(currentProfile.getFirstname()+" "+currentProfile.getLastname().substring(0,1)+" "+getResources().getString(R.string.boost_noBoost))
	        .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
		}
	};
	
	/**
	 * Set once the Facebook session first opens and not reset in this class, so the permission and
	 * /me request happen at most once per activity instance.
	 */
	private boolean isFetching = false;
	/**
	 * 0 means no option chosen; 1 to 4 is the ticked option.
	 */
	private int currentBoost = 0;
	
	/**
	 * Selection and ticks reset first, so an earlier choice does not carry over.
	 */
	private void boostWizard(){
		currentBoost = 0;
		handleBoostSwitch(null);
		
		// Boosting your own goal only shows a dialog and the form does not open.
		if(currentProfile.getId() == AADEHealth.myProfile.getUnid()){
			new AlertDialog.Builder(BehavioursActivity.this)
		        .setIcon(android.R.drawable.ic_dialog_info)
		        .setTitle(getResources().getString(R.string.boost_title))
		        .setMessage(getResources().getString(R.string.boost_noBoostSelf))
		        .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
		}else{
			// The boost form opens over the goal as child 7.
			depth = flipUp(behaviourFlipperCore,7,R.string.boost_title);
			hideButtons(report,back);
			showButtons(closeButton);
		    
		    Button b = (Button) findViewById(R.id.boost_button);
		    b.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
			    	 sendBoost();
			     }
		    });
		    
		    Button b1 = (Button) findViewById(R.id.boost_fbutton);
		    b1.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
				    	 sendFBNotification();
			     }
		    });
		    
		    bo1 = (LinearLayout) findViewById(R.id.boost_option1);
		    bo1.setOnClickListener(null);
		    bo1.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
					 handleBoostSwitch(v);
			     }
		    });
		    bo2 = (LinearLayout) findViewById(R.id.boost_option2);
		    bo2.setOnClickListener(null);
		    bo2.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
					 handleBoostSwitch(v);
			     }
		    });
		    bo3 = (LinearLayout) findViewById(R.id.boost_option3);
		    bo3.setOnClickListener(null);
		    bo3.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
					 handleBoostSwitch(v);
			     }
		    });
		    bo4 = (LinearLayout) findViewById(R.id.boost_option4);
		    bo4.setOnClickListener(null);
		    bo4.setOnClickListener(new OnClickListener() {
			     @Override
			     public void onClick(View v) {
					 handleBoostSwitch(v);
			     }
		    });
		    
		    // Items 1,2,3 are conditional, hidden depending on the level or state of the goal.
		    if(currentGoal.getLevel()==0||
		    		currentGoal.getLevel()==1||
		    		currentGoal.getLevel()==2||
		    		currentGoal.getState()==2){
				// A goal at level 0, 1 or 2, or in state 2, offers only option 4; e.g. level 3 in
				// state 1 shows all four.
				bo1.setVisibility(View.GONE);
				bo2.setVisibility(View.GONE);
				bo3.setVisibility(View.GONE);
		    }else{
		    	bo1.setVisibility(View.VISIBLE);
				bo2.setVisibility(View.VISIBLE);
				bo3.setVisibility(View.VISIBLE);
		    }
		}
	}
	
	/**
	 * A null view ghosts all four ticks; otherwise the tick whose index equals the view's tag is
	 * marked and stored. The tag must parse as an integer, and a value outside 1 to 4 ghosts all
	 * four while leaving currentBoost unchanged.
	 */
	private void handleBoostSwitch(View v){
		
		for(int a=1;a<=4;a++){
			int resID = getResources().getIdentifier("boost_Icon"+a, "id", getPackageName()); 
			ImageView bs = (ImageView) findViewById(resID);
			if(v==null){
				bs.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
			}else if(a==Integer.parseInt(v.getTag().toString())){
				bs.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));
				currentBoost=a;
			}else{
				bs.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick_ghost));
			}
		}
	}
	
	private void sendBoost(){
		// No option chosen: ask for one rather than sending.
		if(currentBoost==0){
			new AlertDialog.Builder(BehavioursActivity.this)
		        .setIcon(android.R.drawable.ic_dialog_info)
		        .setTitle(getResources().getString(R.string.boost_title))
		        .setMessage(getResources().getString(R.string.boost_noBoostSelected))
		        .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
		}else{
			
			// A profile that does not accept push gets a no-boost dialog; otherwise the boost is
			// posted with the goal id, the sender's id, the goal owner's id and the option.
			if(!currentProfile.getIsPush()){
				new AlertDialog.Builder(BehavioursActivity.this)
		        .setIcon(android.R.drawable.ic_dialog_info)
		        .setTitle(getResources().getString(R.string.boost_title))
		        .setMessage(currentProfile.getFirstname()+" "+currentProfile.getLastname().substring(0,1)+" "+getResources().getString(R.string.boost_noBoost))
		        .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
			}else{
				new PostBoostInterfaceJSON(this,onResponseListenerPostBoost,currentGoal.getId(),AADEHealth.myProfile.getUnid(),currentGoal.getProfile(),currentBoost).execute();
			}
		}
	}

	/**
	 * Maps options 1 to 4 to their labels; any other value gives an empty string.
	 */
	private String whatBoost(int i){
		return i==1?getApplicationContext().getResources().getString(R.string.boost_option1):
			i==2?getApplicationContext().getResources().getString(R.string.boost_option2):
				i==3?getApplicationContext().getResources().getString(R.string.boost_option3):
					i==4?getApplicationContext().getResources().getString(R.string.boost_option4):"";
	}
	
	private void sendFBNotification(){
		// An empty email on the user's profile is taken to mean no Facebook link, so only a dialog
		// is shown.
		if(AADEHealth.myProfile.getEmail().equals("")){
			new AlertDialog.Builder(BehavioursActivity.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.facebook_noFacebookBuddyTitle))
			.setMessage(getResources().getString(R.string.boost_noFacebook))
			.setPositiveButton(getResources().getString(R.string.button_ok), null).show();
		}else{
		
		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList("email"));
			// Opens the active session, allowing the login screen; the callback runs on session
			// changes and acts on the first open only.
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				
				// callback when session changes state
				@SuppressWarnings("deprecation")
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if (session.isOpened() == true && !isFetching) {
						isFetching = true;
						session.requestNewReadPermissions(newPermissionsRequest);
					// make request to the /me API
						Request getMe = Request.newMeRequest(session,
								new Request.GraphUserCallback() {
	
							// callback after Graph API response with
							// user object
									@Override
									public void onCompleted(GraphUser user, Response meRsponse) {
										if (user != null) {
											meRsponse.getGraphObject().getInnerJSONObject();
										}
									}
	
					});
	// start the asynchronous Graph API call
					getMe.executeAsync();
					}
				}
		});
		
		// Called straight after openActiveSession starts, without waiting for the session
		// callback.
		sendRequestDialog();
	
		}
	}
	
	private void sendRequestDialog() {
		// Only a target linked to Facebook can get a request; others get a dialog.
		if(currentProfile.getIsFacebook()){
			
			Bundle params = new Bundle();
		    params.putString("to", currentProfile.getFacebookId());
		    params.putString("message", "test");
		    params.putString("frictionless", "1");
		    // The app id goes under both appId and app_id.
		    params.putString("appId", getApplicationContext().getResources().getString(R.string.facebook_appId));
		    params.putString("app_id", getApplicationContext().getResources().getString(R.string.facebook_appId));
		    WebDialog requestsDialog = (
		        new WebDialog.RequestsDialogBuilder(this,
		            Session.getActiveSession(),
		            params))
		            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
		                @Override
		                public void onComplete(Bundle values,
		                    FacebookException error) {
		                    // Cancelling and any other error show the same toast.
		                    if (error != null) {
		                        if (error instanceof FacebookOperationCanceledException) {
		                            Toast.makeText(getApplicationContext(), 
		                                getResources().getString(R.string.facebook_notificationError), 
		                                Toast.LENGTH_SHORT).show();
		                        } else {
		                            Toast.makeText(getApplicationContext(), 
		                                getResources().getString(R.string.facebook_notificationError), 
		                                Toast.LENGTH_SHORT).show();
		                        }
		                    } else {
		                        // Success is confirmed only when the result carries a request id.
		                        final String requestId = values.getString("request");
		                        if (requestId != null) {
		                        	new AlertDialog.Builder(BehavioursActivity.this)
		                        	.setIcon(android.R.drawable.ic_dialog_info)
		                        	.setTitle(getResources().getString(R.string.facebook_noFacebookBuddyTitle))
		                        	.setMessage(getResources().getString(R.string.facebook_notificationSent))
		                        	.setPositiveButton(getResources().getString(R.string.button_ok), null).show();
		                        }
		                    }   
		                }
		            })
		            .build();
		        requestsDialog.show();
		        
		}else{
			new AlertDialog.Builder(BehavioursActivity.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.facebook_noFacebookBuddyTitle))
			.setMessage(getResources().getString(R.string.facebook_noFacebookBuddy))
			.setPositiveButton(getResources().getString(R.string.button_ok), null).show();
		}
	}
	
	/*-------- END BOOST ---------*/
	private void handleGoalView(){
		// Clears any message, then shows whichever goal view is not current.
		showMessage("");
		
		if(behaviourFlipper.getDisplayedChild()==0){
			handleGoalView(1);
		}else{
			handleGoalView(0);
		}
	}
	
	/**
	 * Handle the switch 0 = grid, otherwise list.
	 * 
	 * @param way
	 */
	private void handleGoalView(int way){
		// Grid: style the buttons, show child 0, reload the galleries and drop the list adapter.
		// Otherwise start the list load and show child 1.
		if(way==0){
			gridbutton.setBackgroundResource(R.layout.button_leftlozenge_on);
			gridbutton.setTextColor(getResources().getColor(R.color.aade_white));
			listbutton.setBackgroundResource(R.layout.button_rightlozenge_off);
			listbutton.setTextColor(getResources().getColor(R.color.aade_orange));
			behaviourFlipper.setDisplayedChild(0);
			
			resetGalleries();
			
			loadCommunityGrid();
			
			cgoalsList.setAdapter(null);
		}else{
			gridbutton.setBackgroundResource(R.layout.button_leftlozenge_off);
			gridbutton.setTextColor(getResources().getColor(R.color.aade_orange));
			listbutton.setBackgroundResource(R.layout.button_rightlozenge_on);
			listbutton.setTextColor(getResources().getColor(R.color.aade_white));
			
			loadCommunityList();
			
		    behaviourFlipper.setDisplayedChild(1);
		}
	}
	
	/**
	 * Load Community Goals Grid
	 */
	private void loadCommunityGrid(){
		// Each gallery loads the same behaviour with its own second value, 3 to 7 in order.
		spinner(true);
		
		g.setType(currentItem.getId(), 3);
		g.loadGrid();
		g2.setType(currentItem.getId(), 4);
		g2.loadGrid();
		g3.setType(currentItem.getId(), 5);
		g3.loadGrid();
		g4.setType(currentItem.getId(), 6);
		g4.loadGrid();
		g5.setType(currentItem.getId(), 7);
		g5.loadGrid();
	}

	/**
	 * Load Community Goals List
	 */
	private void loadCommunityList(){
		spinner(true);
		if(communityAsync!=null){
			communityAsync.cancel(true);
		}
		
		// First page covers offsets 0 to goalsOnScreen + 1, e.g. 0 and 6 by default; the 8 is
		// passed unchanged.
		communityAsync = new LoadCommunityProfilesJSON(getApplicationContext(),onResponseListenerList,currentItem.getId(),8,0,goalsOnScreen+1).execute();
	}
	
	/**
	 * Load the next page of the Community Goals List
	 */
	private void loadCommunityListScroll(EndlessScrollListener e,int page){
		spinner(true);
		// Page p covers (p-1)*(n+1) to p*(n+1) with n = goalsOnScreen: page 2 with n = 5 gives 6
		// and 12. This load is not kept in communityAsync, so later loads do not cancel it.
		new LoadCommunityProfilesJSON(getApplicationContext(),onResponseListenerPartial,currentItem.getId(),8,((page-1)*(goalsOnScreen+1)),(goalsOnScreen+1)*page).execute();
	}
	

    /**
     * Appends a further list page: profiles to communityProfiles, then this behaviour's goals with
     * non-empty names to gProfs, the list the adapter was built on.
     */
    protected OnResponseListenerCommunityProfiles onResponseListenerPartial = new OnResponseListenerCommunityProfiles(){
            @Override
            public void onLoadCommunityProfilesSuccess(ArrayList<Profile_ListItem> cprofs,int filtered){
                  if(!cprofs.isEmpty()){
                         
                  for(Profile_ListItem c:cprofs){
                         
                         // Add to all community profiles.
                         communityProfiles.add(c);
                  }
                  
                  // Only goals of the current behaviour type are taken from the page.
                  ArrayList<GoalListItem> gz = AADEHealth.getGoalsForType(cprofs, currentItem.getId());
                  
                  for(GoalListItem g:gz){
                         if(!g.getName().equals("")){
                                Log.v("LOOK ME",g.getName());
                                gProfs.add(g);
                         }
                  }
                  
                  // Rows appear after the notify; communityProfiles must already exist from the
                  // first page.
                  cgoalsAdapter.notifyDataSetChanged();
                         
                         spinner(false);
                     } else {
                         // An empty page is the end of the list.
                         spinner(false);
                     }
            }
      
            @Override
            public void onLoadCommunityProfilesFailure(String error){
                  spinner(false);
                  showMessage(error);
            }
      };
	
	/**
	 * Load Community Goals List
	 */
	protected OnResponseListenerCommunityProfiles onResponseListenerList = new OnResponseListenerCommunityProfiles(){
            @Override
            public void onLoadCommunityProfilesSuccess(ArrayList<Profile_ListItem> cprofs,int filtered){
                  if(!cprofs.isEmpty()){
                         if(communityProfiles==null){
                                communityProfiles = new ArrayList<Profile_ListItem>();
                         }
                         for(Profile_ListItem c:cprofs){
                                // Add to all community profiles.
                                communityProfiles.add(c);
                         }
                         
                         ArrayList<GoalListItem> gz = AADEHealth.getGoalsForType(cprofs, currentItem.getId());
                         // Unlike later pages, goals with empty names are kept here.
                         gProfs = gz;
                         
                         // Goal taps open the goal screen; row taps below open the profile with
                         // last view 4.
                         cgoalsAdapter = new GoalsIndexAdapter(BehavioursActivity.this,gProfs,communityProfiles,true,new OnClickListener(){
                           @Override
                           public void onClick(View v) {
                                showGoal(v);
                         }
                         });
                         
                         cgoalsList.setAdapter(null);
                         cgoalsList.setFastScrollEnabled(false);
                         cgoalsList.setAdapter(cgoalsAdapter);
                         cgoalsList.setDivider(null);
                             cgoalsList.setOnItemClickListener(new OnItemClickListener() {
                             @Override
                             public void onItemClick(AdapterView<?> av, View view, int pos,long id){
                                  setLastView(4);
                                         showProfile(view,true,-1);
                             }
                      });
                      
                      	    /*-------------------- SCROLLER --------------------*/
                           cgoalsList.setOnScrollListener(new EndlessScrollListener());
                           /*--------------------------------------------------*/

                         showMessage("");   
                  }else{
                         // An empty first page shows the no-network message instead of a list.
                         showMessage(getResources().getString(R.string.behaviours_noNetwork));
                  }
                  spinner(false);
            }
      
            @Override
            public void onLoadCommunityProfilesFailure(String error){
            	// Configure an empty adapter so it doesn't show the previous.
            	if(cgoalsAdapter!=null){
            		// Clearing the adapter stops the previous behaviour's goals from showing after
            		// a failed load.
            		cgoalsAdapter.update(null);
            		cgoalsAdapter.notifyDataSetChanged();
            	}
                spinner(false);
                showMessage(error);
            }
      };
    
	/**
	 * Pages the community list by watching scroll positions; it starts in the loading state, so
	 * the first scroll after rows arrive records page 1. An empty page adds no rows, so loading
	 * stays true and paging stops.
	 */
	public class EndlessScrollListener implements OnScrollListener {
		  // minimum number of items remaining before loading more.
		  private int visibleThreshold = ribbonOnScreen+1;
		  // The current offset index of data you have loaded
		  private int currentPage = 0;
		  // The total number of items in the dataset after the last load
		  private int previousTotal = 0;
		  // True if we are still waiting for the last set of data to load.
		  private boolean loading = true;

		  public EndlessScrollListener() {
		  }
		  
		  public EndlessScrollListener(int visibleThreshold) {
		  this.visibleThreshold = visibleThreshold;
		  }

		  @Override
		  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		  // If it's still loading, we check to see if the dataset
		  // count has changed, if so we conclude it has finished loading and update the current page
		  // number and total item count.
		  if (loading && (totalItemCount > previousTotal)) {
		  // E.g. total rises from 6 to 12 after page 2 arrives: loading ends and currentPage
		  // becomes 2.
		  loading = false;
		  previousTotal = totalItemCount;
		  currentPage++;
		  }

		  if (totalItemCount-visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
			  
		  }
		  
		  // If it isn't currently loading, we check to see if we have breached
		  // the visibleThreshold and need to reload more data.
		  // If we do need to reload some more data, we execute loadCommunityListScroll to fetch the data.
		  if (!loading && (totalItemCount-visibleItemCount <= (firstVisibleItem + visibleThreshold))){
			  loadCommunityListScroll(this,currentPage+1);  
			  loading = true;
		  }
		  }

		  @Override
		  public void onScrollStateChanged(AbsListView view, int scrollState) {
		  }
		  }
	
	/**
	 * Clicks are handled by the anonymous listeners set up above; this activity-level handler does
	 * nothing.
	 */
	@Override
	public void onClick(View arg0) {
	}
	
	/**
	 * Callbacks each gallery uses to open profiles, drive the spinners, show messages and hand
	 * loaded profiles back to the activity.
	 */
	public interface activityInterface{
		public void showProfileInterface(View v, boolean community,int ty);
		public void spinnerInterface(boolean onOff);
		public void rowSpinnerInterface(boolean onOff,int i);
		public void showMessageInterface(String m);
		public void updateGoalTotalsInterface(ArrayList<Profile_ListItem> cprofs,int progress);
	}

	public interface backInterfaceBehaviours{
		public void handleBackInterface();
	}
	
	@Override
	public void onBackPressed() {
		_handleBackCommon();
	}
	
	/**
	 * Profile-screen cases are checked first, then depth from 7 down. Screens opened with flipUp
	 * (4, 6, 7) close with closeDown and pushed ones with backupView: 7 and 4 return to the goal,
	 * 6 to the profile, 5 to the check-in list, 3 to the behaviour, 2 to the profile or behaviour
	 * by viaProfile, and 1 to all behaviours. Depth 0 finishes the activity.
	 */
	@Override
	protected boolean _handleBackCommon() {
		if (isInFacebook()){
			closeDown(1, R.string.profile_titleBar,true);
			hideButtons(cancel);
			showButtons(profileSave);
		}else if (isInProfile() && AADEHealth.myProfile.getToken().equals("")){
			_showLogin();
		} else if (isInProfile() && !AADEHealth.myProfile.getToken().equals("")){
			closeDown(0,getPreviousTitlebar(),true); // Restore last view.
			hideAllButtons();
			showButtons(giveLastButtons());
		} else if(depth==7){
			depth = closeDown(behaviourFlipperCore,2,R.string.titlebar_title_goal);
			hideButtons(closeButton);
			showButtons(back);

		} else if(depth==6){
			depth = closeDown(behaviourFlipperCore,3,R.string.titlebar_title_behaviours);
			showButtons(back,report);
			
		} else if(depth==5){
			depth = backupView(behaviourFlipperCore,4,R.string.checkin_titleBar);
			showButtons(closeButton);
			hideButtons(back);
		} else if(depth==4){
			showButtons(back);
			hideButtons(report,closeButton);
			setLastView(0);
			depth = closeDown(behaviourFlipperCore,2,R.string.titlebar_title_goal);
		} else if(depth==3){
			depth = backupView(behaviourFlipperCore,1,R.string.titlebar_title_behaviours);
			viaProfile = false;
			showButtons(back);
			hideButtons(report);
		} else if(depth==2){
			if(viaProfile){
				depth = backupView(behaviourFlipperCore,3,R.string.titlebar_title_profile);
				showButtons(report);
				viaProfile = false;
			}else{
				hideButtons(report);
				depth = backupView(behaviourFlipperCore,1,R.string.titlebar_title_behaviours);
				showButtons(back);
			}
		} else if(depth==1){
			backToAllBehaviours();
		}else{
			overridePendingTransition(0,0);
			finish();
			// After finishing, the garbage collector is asked to run.
			System.gc();
		}
		// Back is reported as handled in every case.
		return true;
	}
	
	private void backToAllBehaviours(){
		// Clears the message and galleries so the next behaviour starts clean.
		showMessage("");
		resetGalleries();
		depth = backupView(behaviourFlipperCore,0,R.string.titlebar_title_behaviours);
		hideButtons(back,closeButton);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Closed on every pause; it is opened again only in onCreate.
	    if(AADEHealth.datasource!=null){
	    	AADEHealth.datasource.close();
	    }
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();  
	    if(AADEHealth.datasource!=null){
	    	AADEHealth.datasource.close();
	    }
	}
	
	private void showMessage(String message){
		TextView erx = (TextView) findViewById(R.id.behaviour_nogoals);
		// An empty message hides the notice; any other text is shown.
		if("".equals(message)){
			erx.setVisibility(View.GONE);
		}else{
			erx.setText(message);
			erx.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Restart check first, so intent handling does not run against lost shared data without
	    // the restart already started.
	    checkForRestart();
	    
	    Intent intent = getIntent();
	    // Extras already handled were removed, so only unhandled ones act here.
	    checkInformationIntent(intent);
	}
	
	public class galleryGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private Gallery gallery;
		public galleryGestureDetector(Gallery gallery){
			this.gallery = gallery;
		}
 
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	    	// Flings on the wrapped view are passed straight to the gallery.
	    	return gallery.onFling(e1, e2, velocityX, velocityY);
	    }
	}
	
	/**
	 * 
	 * <p>Restarts the app when its shared data has been lost, remembering this
	 * activity as the last one shown.</p> 
	 */
	@Override
	protected void checkForRestart(){
		// Missing or empty information data, or missing prefs, means the app's shared state was
		// lost.
		if(AADEHealth.informationArray==null||AADEHealth.prefs==null||AADEHealth.informationArray.size()==0){
			SharedPreferences sp = getSharedPreferences("AADEHealth", MODE_PRIVATE);
		    SharedPreferences.Editor editor = sp.edit();
		    editor.putString("LAST_ACTIVITY", "Behaviours");
		    // commit() writes synchronously, so the last activity is saved before the restart
		    // begins.
		    editor.commit();
			AADEUtil.restartApp();
			finish();
		}
	}
	
	/**
	 * Adds to the matching profile in cprofs each goal it lacks by id; goals already held are kept
	 * unchanged, the search stops at the first id match, and a profile not in the list is not
	 * added.
	 */
	private void updateProfileInCommunity(ArrayList<Profile_ListItem> cprofs,Profile_ListItem profile){
		for(Profile_ListItem p : cprofs){
			if (p.getId() == profile.getId()) {
				for(GoalListItem g : profile.getGoals()){
					GoalListItem testAGoal = p.getGoalById(g.getId());
					if(testAGoal==null){
						p.addGoal(g);
					}
				}
				break;
			}
		}
	}
}
