/*
 * Robolectric journeys through the goals screen: creating and editing goals with the five-page
 * wizard, check-ins, reminder alarms and their notifications, completing and sharing, karma,
 * boosts from a second account, and goals returning after logging in again. Each test registers a
 * new account on the information screen, then taps drawer position 6 to reach GoalsActivity. The
 * screen is one ViewFlipper; layer reads its displayed child, and the helpers click, run the main
 * looper with Phone.idle, then check that index between steps. Results are checked in
 * AADEHealth.datasource, the in-memory profile and the server state held by the backend rule.
 */
package com.soltano.health;

import static com.soltano.health.Profiles.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GoalsTest {
    /**
     * The rule's server field collects the goals and boosts the app sends, and its post method
     * makes calls as another device would.
     */
    @Rule
    public Backend backend = new Backend();
    private GoalsActivity goals;
    private Information_Activity info;

    @Before
    public void openGoals() {
        info = Phone.openInformation();
        register(info, "gil@example.org", "Gil", "Park", 1982);
        ListView rows = (ListView) info.findViewById(R.id.drawer_list);
        // Adapter position 6 is drawer row 5 after the header, the goals row; Phone.follow builds
        // the activity the tap asked for.
        rows.performItemClick(rows.getAdapter().getView(6, null, rows), 6, 6);
        goals = (GoalsActivity) Phone.follow(info);
    }

    /** Completes and shares the goal shown, as the goal page offers it. */
    private void completeAndShare() {
        click(R.id.titlebar_button_editGoal);
        click(R.id.goal_completeButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog completes the goal; twenty idle steps let that finish with the
        // goal page, layer 2, showing.
        Phone.idle(20);
        assertEquals(2, layer());
        // On a completed goal the action button leads to sharing. The wait ends once the server
        // holds exactly one goal, so no goal may have been shared before.
        click(R.id.goal_actionButton);
        click(R.id.share_button);
        Phone.waitFor(() -> backend.server.goals.size() == 1);
    }

    private int layer() {
        return ((ViewFlipper) goals.findViewById(R.id.aade_surroundGoalFlipper)).getDisplayedChild();
    }

    private void click(int id) {
        goals.findViewById(id).performClick();
        // Idling after each click lets posted work and page flips settle before the next check.
        Phone.idle(20);
    }

    private void type(int id, String text) {
        ((EditText) goals.findViewById(id)).setText(text);
    }

    /** Goes through the five pages of the goal wizard. */
    private void createGoal(int type, String name, int frequency) {
        click(R.id.titlebar_button_add);
        assertEquals(1, layer());
        click(R.id.goal_createButton);
        // Type buttons are found by resource name, so type n taps goal_type followed by n.
        click(goals.getResources().getIdentifier("goal_type" + type, "id", goals.getPackageName()));
        click(R.id.goal_page1_next);
        type(R.id.goal_name, name);
        type(R.id.goal_accomplish, "A walk after dinner");
        click(R.id.goal_page2_next);
        type(R.id.goal_achieve, "Rain: walk indoors");
        click(R.id.goal_page3_next);
        // The check-in field opens a date picker whose confirm opens a time picker; updateDate
        // takes a zero-based month, so 6 shows as month 7 in the reminder text.
        click(R.id.goal_checkin);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 6, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(20);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(20);
        // Frequency buttons are looked up by name the same way, as goal_frequencyLayout plus n.
        click(goals.getResources().getIdentifier("goal_frequencyLayout" + frequency, "id", goals.getPackageName()));
        click(R.id.goal_page4_next);
        type(R.id.goal_alertText, "Time to walk");
        // Finish saves and returns to the list at layer 0, unless a field is empty; then a dialog
        // explains and the wizard stays open.
        click(R.id.goal_page5_finish);
    }

    @Test
    public void theWizardCreatesAGoalThatTheListShows() {
        createGoal(1, "Walk daily", 1);
        assertEquals(0, layer());
        ArrayList<GoalListItem> stored = AADEHealth.datasource.getGoalsByType("1");
        assertEquals(1, stored.size());
        GoalListItem goal = stored.get(0);
        assertEquals("Walk daily", goal.getName());
        // The picker's hour 9 and minute 5 are stored zero-padded as 09:05.
        assertEquals("7/7/2030 09:05", goal.getReminder().getReminderTime());
        assertEquals(1, ((ListView) goals.findViewById(R.id.goals_listView)).getAdapter().getCount());

        // With an empty name, finish is refused with the incomplete-name message. Once the name is
        // filled in, the same wizard saves the goal, still one per type.
        createGoal(4, "", 2);
        assertTrue(dialogMessage().endsWith(goals.getString(R.string.goal_incomplete_name)));
        type(R.id.goal_name, "Plan sick days");
        click(R.id.goal_page5_finish);
        assertEquals(0, layer());
        assertEquals(1, AADEHealth.datasource.getGoalsByType("4").size());
        assertEquals(1, AADEHealth.datasource.getGoalsByType("1").size());
        assertEquals(2, AADEHealth.myProfile.getGoals().size());
    }

    private String dialogMessage() {
        // Message of the newest alert dialog, used to read why the wizard or check-in refused.
        return Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Taps row i of the goals list. */
    private void openGoal(int i) {
        ListView list = (ListView) goals.findViewById(R.id.goals_listView);
        // The goals list has no header, so row i is adapter position i; opening a goal shows its
        // page, layer 2.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Phone.idle(20);
        assertEquals(2, layer());
    }

    @Test
    public void anEditedGoalKeepsItsIdAndItsReminderMonth() {
        createGoal(1, "Walk daily", 1);
        // The database id is kept so the same row is read after the edit, proving the edit updated
        // it and did not insert another.
        int id = AADEHealth.datasource.getGoalsByType("1").get(0).getId();
        openGoal(0);
        click(R.id.titlebar_button_editGoal);
        click(R.id.goal_editButton);
        type(R.id.goal_name, "Walk twice a day");
        click(R.id.goal_page5_finish);
        GoalListItem edited = AADEHealth.datasource.getGoalById(String.valueOf(id));
        assertEquals("Walk twice a day", edited.getName());
        assertEquals("Walk twice a day", AADEHealth.myProfile.getGoals().get(0).getName());
        // The pattern accepts the month with or without a leading zero, but no other month, so the
        // reminder is not shifted by the edit.
        assertTrue(edited.getReminder().getReminderTime().matches("0?7/7/2030 09:05"));
        assertEquals(1, AADEHealth.datasource.getGoalsByType("1").size());

        // backing out of an edit leaves the wizard making new goals again
        openGoal(0);
        click(R.id.titlebar_button_editGoal);
        // Closing the editor returns to the list. The next wizard run must then insert a second
        // goal, not overwrite the edited one.
        click(R.id.titlebar_button_close);
        assertEquals(0, layer());
        createGoal(1, "Swim", 2);
        assertEquals(2, AADEHealth.datasource.getGoalsByType("1").size());
    }

    private void checkIn(int button, String note) {
        click(R.id.goal_actionButton);
        // On an active goal the action button opens the check-in pages at layer 4; finishing
        // returns to the goal page.
        assertEquals(4, layer());
        // Face buttons are found by name as checkin_type plus n.
        click(goals.getResources().getIdentifier("checkin_type" + button, "id", goals.getPackageName()));
        click(R.id.checkin_page1_next);
        type(R.id.checkin_note, note);
        click(R.id.checkin_page2_finish);
        assertEquals(2, layer());
    }

    private static int count(View v, Class<?> kind) {
        // Counts v itself and then, depth first, every descendant that is an instance of kind.
        int n = kind.isInstance(v) ? 1 : 0;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                n += count(((android.view.ViewGroup) v).getChildAt(i), kind);
        return n;
    }

    @Test
    public void checkInsAreStoredListedDetailedAndGraphed() {
        createGoal(2, "Test twice a day", 1);
        openGoal(0);
        checkIn(1, "Felt great");
        checkIn(4, "");
        GoalListItem goal = AADEHealth.datasource.getGoalsByType("2").get(0);
        assertEquals(2, goal.getCheckIns().size());
        // Face 1 is stored as level 3 and face 4 as level 0, in the order the check-ins were made.
        assertEquals(3, goal.getCheckIns().get(0).getLevel());
        assertEquals("Felt great", goal.getCheckIns().get(0).getNote());
        assertEquals(0, goal.getCheckIns().get(1).getLevel());
        // The graph holds one LineView per check-in, so two check-ins give two.
        assertEquals(2, count(goals.findViewById(R.id.goal_graph), LineView.class));

        click(R.id.goal_graph);
        // Tapping the graph opens the check-in list, layer 3, with one row per check-in.
        assertEquals(3, layer());
        android.widget.LinearLayout rows = (android.widget.LinearLayout) goals.findViewById(R.id.checkin_wrapper);
        assertEquals(2, rows.getChildCount());
        // The second check-in, whose note is empty, has its row's button hidden.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.checkin_button).getVisibility());
        rows.getChildAt(0).performClick();
        // Tapping a row opens its detail page, layer 5, with that check-in's note.
        assertEquals(5, layer());
        assertEquals("Felt great", ((TextView) goals.findViewById(R.id.checkin_detail_notes)).getText().toString());

        // a later check-in starts with no face chosen, and is refused without one
        openGoal(0);
        // No face is tapped, so finishing is refused with the general and level messages joined by
        // a dash, and nothing new is stored.
        click(R.id.goal_actionButton);
        click(R.id.checkin_page1_next);
        click(R.id.checkin_page2_finish);
        assertEquals(goals.getString(R.string.incomplete_generalMsg) + " - " + goals.getString(R.string.checkin_incomplete_level), dialogMessage());
        assertEquals(2, AADEHealth.datasource.getGoalsByType("2").get(0).getCheckIns().size());
    }

    @Test
    public void theReminderAlarmNotifiesAndLeadsBackToItsGoalsCheckIn() {
        createGoal(3, "Take pills", 1);
        GoalListItem goal = AADEHealth.datasource.getGoalsByType("3").get(0);
        // Saving the goal scheduled a repeating alarm with a daily interval, first firing at the
        // picked reminder.
        android.app.AlarmManager am = goals.getSystemService(android.app.AlarmManager.class);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(android.app.AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        java.util.Calendar when = java.util.Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(2030, when.get(java.util.Calendar.YEAR));
        // Calendar months are zero-based too, so JULY matches picker month 6.
        assertEquals(java.util.Calendar.JULY, when.get(java.util.Calendar.MONTH));
        // A second goal schedules a second alarm; the loop below fires the alarm read above and
        // the next scheduled one.
        createGoal(3, "Check feet", 1);

        // both goals' reminders fire; the first goal's notification opens its own check-in
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm fired : new org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm[] {
                alarm, Shadows.shadowOf(am).getNextScheduledAlarm()})
            new AlarmReceiver().onReceive(goals.getApplicationContext(), Shadows.shadowOf(fired.operation).getSavedIntent());
        // Each firing calls the receiver directly with the intent saved in the alarm's
        // PendingIntent. The notification is looked up by the first goal's database id.
        android.app.NotificationManager nm = goals.getSystemService(android.app.NotificationManager.class);
        android.app.Notification n = Shadows.shadowOf(nm).getNotification(goal.getId());
        // The notification text is the alert text typed on the wizard's last page.
        assertEquals("Time to walk", n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        Intent tapped = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification starts MainActivity, which goes on to GoalsActivity with the
        // check-in pages, layer 4, already open.
        MainActivity main = Phone.start(tapped);
        goals = (GoalsActivity) Phone.follow(main);
        assertEquals(4, layer());
        click(R.id.checkin_type2);
        click(R.id.checkin_page1_next);
        click(R.id.checkin_page2_finish);
        // The check-in is stored on the first goal, found by its id.
        assertEquals(1, AADEHealth.datasource.getGoalById(String.valueOf(goal.getId())).getCheckIns().size());
    }

    @Test
    public void aGoalIsCompletedSharedUnsharedAndDeleted() {
        // A name with a non-ASCII letter checks that it reaches the server unchanged.
        createGoal(5, "Call \u0141ukasz", 2);
        GoalListItem goal = AADEHealth.datasource.getGoalsByType("5").get(0);
        openGoal(0);
        completeAndShare();
        JSONObject shared = backend.server.goals.values().iterator().next();
        assertEquals("Call \u0141ukasz", shared.optString("name"));
        // After sharing, the server copy has state 2. The local row takes the same state and the
        // server's unid only when the reply is applied, hence the wait.
        assertEquals(2, shared.optInt("state"));
        Phone.waitFor(() -> AADEHealth.datasource.getGoalById(String.valueOf(goal.getId())).getState() == 2);
        assertEquals(shared.optInt("unid"), AADEHealth.datasource.getGoalById(String.valueOf(goal.getId())).getUnid());

        // On a shared goal the action button asks to unshare; confirming moves the server copy,
        // then the local row, to state 1.
        click(R.id.goal_actionButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> shared.optInt("state") == 1);
        Phone.waitFor(() -> AADEHealth.datasource.getGoalById(String.valueOf(goal.getId())).getState() == 1);

        click(R.id.titlebar_button_editGoal);
        // Deleting needs a confirm; afterwards the goal is gone locally and the list, layer 0,
        // shows.
        click(R.id.goal_deleteButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(20);
        assertEquals(0, AADEHealth.datasource.getGoalsByType("5").size());
        assertEquals(0, layer());
    }

    @Test
    public void karmaGivenToASharedGoalReachesMyProfile() throws Exception {
        createGoal(0, "Eat greens", 1);
        openGoal(0);
        completeAndShare();
        // unid keys the server's goal map; with one goal shared, the first key is that goal's.
        int goalUnid = backend.server.goals.keySet().iterator().next();
        // a second phone gives karma to the shared goal
        backend.post("/api/karma", "{\"aadeProfileIdTo\":" + AADEHealth.myProfile.getUnid() + ",\"aadeGoalId\":" + goalUnid + "}");

        // Goals are reopened from the drawer, then the test waits for a karma of 1 in the profile
        // in memory, then checks the stored profile and the karma label.
        ListView rows = (ListView) info.findViewById(R.id.drawer_list);
        rows.performItemClick(rows.getAdapter().getView(6, null, rows), 6, 6);
        GoalsActivity again = (GoalsActivity) Phone.follow(info);
        Phone.waitFor(() -> AADEHealth.myProfile.getKarma() == 1);
        assertEquals(1, AADEHealth.datasource.getMyProfile().getKarma());
        Phone.waitFor(() -> ((TextView) again.findViewById(R.id.profile_karma)).getText().toString().contains("1"));
    }

    @Test
    public void aBoostMessageOpensTheGoalsBoostsToAcceptOrReject() throws Exception {
        createGoal(6, "Quit smoking", 1);
        openGoal(0);
        completeAndShare();
        int goalUnid = backend.server.goals.keySet().iterator().next();
        // a second user, on another phone, sends two boosts to the shared goal
        backend.post("/api/profile/register", "{\"email\":\"zed@example.org\",\"password\":\"secret9\","
                + "\"firstName\":\"Zed\",\"lastName\":\"Quinn\",\"dob\":\"1970-01-02T00:00:00Z\",\"photoType\":1}");
        // Both boosts come from profile 2, the account just registered, to profile 1; they become
        // server boosts 0 and 1, levels 4 then 2.
        for (int level : new int[] {4, 2})
            backend.post("/api/boost", "{\"aadeProfileId\":2,\"aadeProfileTo\":1,\"aadeGoalId\":" + goalUnid + ",\"aadeBoostLevel\":" + level + "}");

        // The push carries notification action 0, the goal's unid and an alert. The receiver
        // starts a service, which Phone.runStartedServices runs, and that service posts
        // notification 0.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Zed sent you a boost")
                .putExtra("notificationaction", "0").putExtra("goalid", String.valueOf(goalUnid));
        new com.google.android.gcm.GCMBroadcastReceiver().onReceive(goals, push);
        Phone.runStartedServices();
        android.app.Notification n = Shadows.shadowOf(goals.getSystemService(android.app.NotificationManager.class)).getNotification(0);
        GoalsActivity boosted = (GoalsActivity) Phone.follow(Phone.start(Shadows.shadowOf(n.contentIntent).getSavedIntent()));
        // The notification opens goals on the boosts page, flipper child 7, and the list loads
        // later, hence the wait for two rows.
        assertEquals(7, ((ViewFlipper) boosted.findViewById(R.id.aade_surroundGoalFlipper)).getDisplayedChild());
        ListView list = (ListView) boosted.findViewById(R.id.boost_list);
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // The first row is the level-4 boost, with the sender's avatar, full name and the option-4
        // text.
        assertEquals(R.drawable.avatar_gt, Shadows.shadowOf(((android.widget.ImageView) first.findViewById(R.id.boost_profile)).getDrawable()).getCreatedFromResId());
        assertTrue(((TextView) first.findViewById(R.id.boost_text)).getText().toString()
                .startsWith("Zed Quinn\n" + boosted.getString(R.string.boost_sentyou) + " " + boosted.getString(R.string.boost_option4)));

        // Accepting sets server boost 0's status to 1. Rejecting needs a confirm, then sets boost
        // 1's status to 2 and its row label to rejected.
        first.findViewById(R.id.boost_accept).performClick();
        Phone.waitFor(() -> backend.server.boosts.get(0).optInt("booststatus") == 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.boost_reject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> backend.server.boosts.get(1).optInt("booststatus") == 2);
        Phone.waitFor(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.boost_status)).getText()
                .toString().equals(boosted.getString(R.string.boost_rejected)));
    }

    @Test
    public void myGoalsComeBackWithMyProfileAfterLoggingInAgain() {
        // After logging out and back in, the goal must come back from the server into the profile.
        createGoal(2, "Test before meals", 1);
        Profiles.logout(info);
        Profiles.login(info, "gil@example.org", "secret1");
        Phone.waitFor(() -> !AADEHealth.myProfile.getNully());
        assertEquals(1, AADEHealth.myProfile.getGoals().size());
        assertEquals("Test before meals", AADEHealth.myProfile.getGoals().get(0).getName());
    }
}
