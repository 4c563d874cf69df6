/*
 * Holds process-wide state as static fields. These cover the shared datasource and preferences,
 * screen metrics, update flags, ribbon and drawer positions, and cached lists of information,
 * behaviour and featured profile items. Lookup helpers search those lists linearly and return the
 * first match or null. onCreate stores the instance so static helpers such as AADEUtil can reach a
 * Context, and getDefaultTracker builds one analytics tracker on demand. The item lists start
 * null, so each clear...Items method must run before its matching add method or any lookup over
 * that list.
 */
package com.soltano.health;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Parcelable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AADEHealth extends Application {

    public static Parcelable drawerState;

    /**
     * Set outside this class; AADEUtil's preference helpers skip work or return empty text while
     * prefs is still null.
     */
    public static AADEDatasource datasource;
    public static SharedPreferences prefs;

    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static float scale = 0;
    public static int density = 0;

    public static boolean firstRun = false;
    public static boolean inUpdate = false;
    public static boolean upToV2 = false;
    public static boolean upToV3 = false;

    public static String locale = "";

    public static boolean isGlossaryCheckRunning = false;

    public static int aade_version = 0;

    // repeating ribbon items on scroll
    public static ArrayList<RibbonItem> ribbon_list = new ArrayList<>();

    public static int ribbonPosition = 1073741826;
    public static int previousPosition = 0;

    // size for ribbon recycling
    public static int _mealTotal = 0;
    public static int _recipeTotal = 0;

    // repeating ribbon items on scroll (END)

    public static int drawerPosition = 0;
    public static boolean dontDrawer = false;
    public static boolean noDrawer = false;

    public static Typeface globalFont;

    public static String unique_id, device_id, unique_uuid;
    /**
     * Written by onCreate and setGlobalActivity and read through getGlobalActivity; it is null
     * before the Application is created.
     */
    private static AADEHealth globalActivity;

    public static GoalListItem sharedGoal;

    public static ArrayList<Navigation_DrawerListItem> navigationArray;
    public static ArrayList<Information_ListItem> informationArray;
    public static ArrayList<BehaviourListItem> behavioursArray;
    public static ArrayList<Profile_ListItem> featuredProfileArray;

    public static Profile_ListItem myProfile;

    /**
     * Created on first use by getDefaultTracker and reused afterwards.
     */
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Makes this instance reachable through getGlobalActivity(). Until onCreate runs, that
        // returns null, and helpers such as AADEUtil.convertDpToPixels would fail.
        globalActivity = this;
    }

    /**
     * Synchronized so that two threads asking at once cannot each build a tracker; the first call
     * creates it from the R.xml.global_tracker configuration and every later call returns that
     * same object.
     */
    synchronized public Tracker getDefaultTracker() {

        if (mTracker == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }

    /**
     * Static methods to handle the application state
     */
    public static AADEHealth getGlobalActivity() {
        return globalActivity;
    }

    public static void setGlobalActivity(AADEHealth global) {
        AADEHealth.globalActivity = global;
    }

    // Information items

    public static void addInfo(Information_ListItem il) {
        // Appends to whatever list informationArray currently refers to; that is null until
        // clearInformationItems has run, so that call must come first.
        informationArray.add(il);
    }

    public static void clearInformationItems() {
        // Assigns a new list rather than emptying the old one, so a caller still holding the
        // previous list keeps its items while lookups here see an empty list.
        informationArray = new ArrayList<>();
        informationArray.clear();
    }

    public static Information_ListItem getInformationItem(String id) {
        for (int i = 0; i < informationArray.size(); i++) {
            // The reference test lets a null id match an item whose id is null, and equals covers
            // distinct String objects with the same text; the first match in list order wins.
            if (id == informationArray.get(i).getId()
                    || (id != null && id.equals(informationArray.get(i).getId()))) {
                return informationArray.get(i);
            }
        }
        return null;
    }

    // Behaviour items

    public static void addBehaviour(BehaviourListItem b) {
        // Needs clearBehaviourItems to have run first, since behavioursArray starts null.
        behavioursArray.add(b);
    }

    public static void clearBehaviourItems() {
        behavioursArray = new ArrayList<>();
        behavioursArray.clear();
    }

    public static BehaviourListItem getBehaviourItem(int id) {

        for (int i = 0; i < behavioursArray.size(); i++) {

            if (id == behavioursArray.get(i).getId()) {
                return behavioursArray.get(i);
            }
        }
        return null;
    }

    // Featured Profile items

    public static void addFeaturedProfile(Profile_ListItem b) {
        // Needs clearFeaturedProfileItems first; every goal lookup without a profile argument
        // searches this list.
        featuredProfileArray.add(b);
    }

    public static void clearFeaturedProfileItems() {
        featuredProfileArray = new ArrayList<>();
        featuredProfileArray.clear();
    }

    public static Profile_ListItem getFeaturedProfileItem(int id) {
        for (int i = 0; i < featuredProfileArray.size(); i++) {
            if (id == featuredProfileArray.get(i).getId()) {
                return featuredProfileArray.get(i);
            }
        }
        return null;
    }

    public static Profile_ListItem getProfileItem(int id, ArrayList<Profile_ListItem> ps) {
        // Same linear id search as getFeaturedProfileItem but over a caller-supplied list; returns
        // the first profile with that id, or null, including for an empty list.
        for (int i = 0; i < ps.size(); i++) {
            if (id == ps.get(i).getId()) {
                return ps.get(i);
            }
        }
        return null;
    }


    public static Profile_ListItem getFeaturedProfileItem(ArrayList<Profile_ListItem> profiles, int id) {
        // Identical to getProfileItem apart from argument order.
        for (int i = 0; i < profiles.size(); i++) {
            if (id == profiles.get(i).getId()) {
                return profiles.get(i);
            }
        }
        return null;
    }

    // Goals

    public static ArrayList<GoalListItem> getGoalsForType(int t) {
        // Walks featured profiles in order and their goals in order, so results keep that order;
        // profiles with null goals are skipped and no match yields an empty list, not null.
        ArrayList<GoalListItem> ret = new ArrayList<>();

        for (int p = 0; p < featuredProfileArray.size(); p++) {
            ArrayList<GoalListItem> goals = featuredProfileArray.get(p).getGoals();
            if (goals != null) {
                for (int g = 0; g < goals.size(); g++) {
                    if (goals.get(g).getType() == t) {
                        ret.add(goals.get(g));
                    }
                }
            }
        }

        return ret;
    }

    public static ArrayList<GoalListItem> getGoalsForProfileId(Profile_ListItem p, int t) {

        // Filters only the given profile's goals by type; a null goal list gives an empty result.
        ArrayList<GoalListItem> goals = p.getGoals();

        ArrayList<GoalListItem> filteredGoals = new ArrayList<>();

        if (goals != null) {
            for (int x = 0; x < goals.size(); x++) {

                if (goals.get(x).getType() == t) {
                    filteredGoals.add(goals.get(x));
                }
            }
        }

        return filteredGoals;
    }

    public static ArrayList<GoalListItem> getGoalsForType(ArrayList<Profile_ListItem> profiles, int t) {
        ArrayList<GoalListItem> ret = new ArrayList<>();

        for (int p = 0; p < profiles.size(); p++) {
            ArrayList<GoalListItem> goals = profiles.get(p).getGoals();
            if (goals != null) {
                for (int g = 0; g < goals.size(); g++) {
                    if (goals.get(g).getType() == t) {
                        ret.add(goals.get(g));
                    }
                }
            }
        }

        return ret;
    }

    public static GoalListItem getGoalById(int t) {
        // Returns the first goal with that id, so if two profiles hold goals with the same id the
        // one from the earlier profile is returned; null when none match.
        for (int p = 0; p < featuredProfileArray.size(); p++) {
            ArrayList<GoalListItem> goals = featuredProfileArray.get(p).getGoals();
            if (goals != null) {
                for (int g = 0; g < goals.size(); g++) {
                    if (goals.get(g).getId() == t) {
                        return goals.get(g);
                    }
                }
            }
        }

        return null;
    }

    public static GoalListItem getGoalById(ArrayList<Profile_ListItem> cprof, int t) {
        for (int p = 0; p < cprof.size(); p++) {
            ArrayList<GoalListItem> goals = cprof.get(p).getGoals();
            if (goals != null) {
                for (int g = 0; g < goals.size(); g++) {
                    if (goals.get(g).getId() == t) {
                        return goals.get(g);
                    }
                }
            }
        }

        return null;
    }

    public static GoalListItem getGoalById(Profile_ListItem cprof, int t) {
        // Single-profile form of the goal search: null goals and no match both give null.
        ArrayList<GoalListItem> goals = cprof.getGoals();
        if (goals != null) {
            for (int g = 0; g < goals.size(); g++) {
                if (goals.get(g).getId() == t) {
                    return goals.get(g);
                }
            }
        }

        return null;
    }

}
