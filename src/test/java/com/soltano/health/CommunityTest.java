package com.soltano.health;

import static com.soltano.health.Profiles.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs under Robolectric, so Phone's idle and wait helpers drive the main looper in place of real
 * time.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    @Rule
    public Backend backend = new Backend();
    private BehavioursActivity community;

    @Before
    public void openACommunityBehaviour() throws Exception {
        Information_Activity info = Phone.openInformation();
        register(info, "amy@example.org", "Amy", "Rowe", 1984);
        // another member, on another phone, shares a Being Active goal with two check-ins
        backend.post("/api/profile/register", "{\"email\":\"bo@example.org\",\"password\":\"secret8\",\"firstName\":\"Bo\","
                + "\"lastName\":\"Diaz\",\"dob\":\"1975-04-02T00:00:00Z\",\"photoType\":3,\"PushAlert\":1}");
        // A type 1 goal whose later check-in, dated the 3rd, has level 1; that later level decides
        // which grid ribbon shows it.
        backend.post("/api/goal", "{\"aadeProfileId\":2,\"aadeGoal\":{\"name\":\"Cycle to work\",\"accomplish\":\"Leave early\","
                + "\"barriers\":\"Rain\",\"type\":1,\"state\":2,\"reminder\":{\"alert\":\"Bike!\",\"reminderTime\":\"2030-01-01 07:30\",\"repeat\":1}},"
                + "\"aadeCheckinArray\":[{\"checkinTime\":\"2030-01-02 08:00\",\"level\":3,\"note\":\"Easy ride\"},"
                + "{\"checkinTime\":\"2030-01-03 08:00\",\"level\":1,\"note\":\"\"}]}");
        ListView rows = (ListView) info.findViewById(R.id.drawer_list);
        // Row 17 of the drawer leads to the behaviour screen; follow returns the next started
        // activity, and the cast fails if any other one opens.
        rows.performItemClick(rows.getAdapter().getView(17, null, rows), 17, 17);
        community = (BehavioursActivity) Phone.follow(info);
    }

    /**
     * The flipper index the asserts check: 1 is the behaviour pages, 2 a goal, 3 a profile, 4 its
     * check-ins, 5 one check-in, 6 the report form and 7 the boost form.
     */
    private int layer() {
        return ((ViewFlipper) community.findViewById(R.id.aade_behaviourFlipperCore)).getDisplayedChild();
    }

    private void click(int id) {
        community.findViewById(id).performClick();
        // A short idle lets work posted by the click run before the next step.
        Phone.idle(20);
    }

    /** Switches to the list, and taps the goal's face to open it. */
    private void openTheGoal() {
        click(R.id.list_button);
        ListView list = (ListView) community.findViewById(R.id.community_list);
        // Only Bo's goal exists at this point, so the list must hold exactly one row before the
        // chevron is tapped.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.goal_chevron).performClick();
        Phone.idle(50);
        assertEquals(2, layer());
    }

    @Test
    public void theBehaviourShowsItsPagesAndTheCommunityGoals() throws Exception {
        assertEquals(1, layer());
        assertEquals("Being Active", ((TextView) community.findViewById(R.id.behaviour_title)).getText().toString());
        // The three dots show that the behaviour has three pages.
        assertEquals(3, ((LinearLayout) ((LinearLayout) community.findViewById(R.id.navigation_dots)).getChildAt(0)).getChildCount());
        // the grid's fourth ribbon holds goals whose last check-in was level 1
        InfiniteGallery ribbon = (InfiniteGallery) community.findViewById(R.id.gallery4);
        Phone.waitFor(() -> ribbon.getAdapter() != null && ribbon.getAdapter().getCount() == 1);
        // No goal has a last check-in that maps to the second ribbon, so it is never given an
        // adapter.
        assertEquals(null, ((InfiniteGallery) community.findViewById(R.id.gallery2)).getAdapter());

        click(R.id.list_button);
        ListView list = (ListView) community.findViewById(R.id.community_list);
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cycle to work", ((TextView) row.findViewById(R.id.goal)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.community).getVisibility());

        // ten more such goals: back on the grid, the ribbon fills again, page by page, each goal once
        for (int i = 0; i < 10; i++)
            backend.post("/api/goal", "{\"aadeProfileId\":2,\"aadeGoal\":{\"name\":\"Walk " + i + "\",\"accomplish\":\"\",\"barriers\":\"\","
                    + "\"type\":1,\"state\":2,\"reminder\":{\"alert\":\"\",\"reminderTime\":\"2030-01-01 07:30\",\"repeat\":1}},"
                    + "\"aadeCheckinArray\":[{\"checkinTime\":\"2030-01-03 08:00\",\"level\":1,\"note\":\"\"}]}");
        click(R.id.grid_button);
        Phone.waitFor(() -> ribbon.getAdapter().getCount() > 1);
        // a screenful swipes again, where the one goal before could only be tapped
        assertEquals(ribbon.gestureListener, Shadows.shadowOf(ribbon).getOnTouchListener());
        // The count after the first page, used to put the selection at that page's end.
        int first = ribbon.getAdapter().getCount();
        // a page that fails, while the server is down, is asked for again
        backend.server.stop();
        ribbon.getOnItemSelectedListener().onItemSelected(ribbon, null, first - 1, first - 1);
        Phone.waitFor(() -> community.findViewById(R.id.behaviour_nogoals).getVisibility() == View.VISIBLE);
        backend.server.start(com.soltano.stub.BackendStub.PORT);
        // scrolled to the end of its first page, the ribbon asks for the next one; a move within
        // the end zone while it comes asks for nothing more
        ribbon.getOnItemSelectedListener().onItemSelected(ribbon, null, first - 1, first - 1);
        // The second selection sits inside the end zone while the first request is still out, so
        // it must not send another one.
        ribbon.getOnItemSelectedListener().onItemSelected(ribbon, null, first - 2, first - 2);
        Phone.waitFor(() -> ribbon.getAdapter().getCount() > first);
        // Leaves time for any duplicate request to land before counting.
        Phone.idle(300);
        // Eleven is Bo's first goal plus the ten walks; a page fetched twice would push the count
        // higher.
        assertEquals(11, ribbon.getAdapter().getCount());

        click(R.id.list_button);
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Tapping the row itself, not its chevron, opens the member's profile on layer 3.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Phone.idle(50);
        assertEquals(3, layer());
        Phone.waitFor(() -> ((TextView) community.findViewById(R.id.profile_name)).getText().toString().startsWith("Bo D"));
        // Bo's photo type 3 picture
        assertEquals(R.drawable.avatar_fem, Shadows.shadowOf(((android.widget.ImageView) community.findViewById(R.id.profile_iconTop)).getDrawable()).getCreatedFromResId());

        // each goal opened from the profile goes back to it
        ListView bosGoals = (ListView) community.findViewById(R.id.goals_listView);
        Phone.waitFor(() -> bosGoals.getAdapter() != null && bosGoals.getAdapter().getCount() > 1);
        // Each of Bo's first two goals opens on layer 2, and back must return to the profile, not
        // to the list.
        for (int i = 0; i < 2; i++) {
            bosGoals.performItemClick(bosGoals.getAdapter().getView(i, null, bosGoals), i, i);
            Phone.idle(50);
            assertEquals(2, layer());
            click(R.id.titlebar_button_back);
            assertEquals(3, layer());
        }
    }

    @Test
    public void aMemberWithoutALastNameIsListedInARowReusedFromAnother() throws Exception {
        // Cy is the third registration, so profile id 3, with an empty last name.
        backend.post("/api/profile/register", "{\"email\":\"cy@example.org\",\"password\":\"secret9\",\"firstName\":\"Cy\","
                + "\"lastName\":\"\",\"dob\":\"1980-04-02T00:00:00Z\",\"photoType\":4,\"PushAlert\":1}");
        backend.post("/api/goal", "{\"aadeProfileId\":3,\"aadeGoal\":{\"name\":\"Walk the dog\",\"accomplish\":\"\",\"barriers\":\"\","
                + "\"type\":1,\"state\":2,\"reminder\":{\"alert\":\"\",\"reminderTime\":\"2030-01-01 07:30\",\"repeat\":1}},"
                + "\"aadeCheckinArray\":[{\"checkinTime\":\"2030-01-03 08:00\",\"level\":2,\"note\":\"\"}]}");
        click(R.id.list_button);
        ListView list = (ListView) community.findViewById(R.id.community_list);
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View bo = list.getAdapter().getView(1, null, list);
        assertEquals("Bo D", ((TextView) bo.findViewById(R.id.name)).getText().toString());
        // Bo's row is passed back as the recycled view, so binding must overwrite all of Bo's
        // text.
        View cy = list.getAdapter().getView(0, bo, list);
        assertEquals("Walk the dog", ((TextView) cy.findViewById(R.id.goal)).getText().toString());
        // The expected names fit first name, a space, then the last name's initial: Bo Diaz gives
        // "Bo D", and Cy with no last name gives "Cy ".
        assertEquals("Cy ", ((TextView) cy.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aCommunityGoalShowsItsCheckInsAndCanBeMadeMine() {
        openTheGoal();
        assertEquals("Cycle to work", ((TextView) community.findViewById(R.id.goal_title)).getText().toString());
        Phone.waitFor(() -> ((LinearLayout) community.findViewById(R.id.goal_graph)).getChildCount() > 0);
        click(R.id.goal_graph);
        assertEquals(4, layer());
        LinearLayout checkins = (LinearLayout) community.findViewById(R.id.checkin_wrapper);
        assertEquals(2, checkins.getChildCount());
        // The first row is the check-in dated the 2nd, whose note is "Easy ride".
        checkins.getChildAt(0).performClick();
        Phone.idle(20);
        assertEquals(5, layer());
        assertEquals("Easy ride", ((TextView) community.findViewById(R.id.checkin_detail_notes)).getText().toString());
        click(R.id.titlebar_button_back);
        // Back leaves the check-in for the list, and close leaves the list for the goal.
        click(R.id.titlebar_button_close);
        assertEquals(2, layer());

        click(R.id.goal_actionButton);
        GoalsActivity goals = (GoalsActivity) Phone.follow(community);
        assertEquals("Cycle to work", ((EditText) goals.findViewById(R.id.goal_name)).getText().toString());
        // The date and time pickers are accepted with their preset values.
        goals.findViewById(R.id.goal_checkin).performClick();
        Phone.idle(20);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(20);
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(20);
        goals.findViewById(R.id.goal_frequencyLayout1).performClick();
        goals.findViewById(R.id.goal_page5_finish).performClick();
        Phone.idle(50);
        // Making the goal mine stores one local goal of type 1.
        assertEquals(1, AADEHealth.datasource.getGoalsByType("1").size());
        Phone.waitFor(() -> backend.server.goals.get(1).optInt("goalKarma") == 1);
    }

    @Test
    public void aBoostAndAReportReachTheServer() {
        openTheGoal();
        click(R.id.goal_boostButton);
        assertEquals(7, layer());
        click(R.id.boost_option4);
        click(R.id.boost_button);
        Phone.waitFor(() -> backend.server.boosts.size() == 1);
        assertEquals(4, backend.server.boosts.get(0).optInt("boostlevel"));
        assertEquals(2, backend.server.boosts.get(0).optInt("to"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(20);
        click(R.id.titlebar_button_back);
        ListView list = (ListView) community.findViewById(R.id.community_list);
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Phone.idle(50);
        click(R.id.titlebar_button_report);
        assertEquals(6, layer());
        // With an empty note the form refuses to send and shows the incomplete alert.
        click(R.id.report_create);
        assertEquals(community.getString(R.string.report_incomplete_text),
                Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((EditText) community.findViewById(R.id.report_note)).setText("Rude messages");
        click(R.id.report_create);
        Phone.waitFor(() -> backend.server.reports.size() == 1);
        assertEquals("Rude messages", backend.server.reports.get(0).optString("note"));
        // The report names Bo, profile 2, as the one reported.
        assertEquals(2, backend.server.reports.get(0).optInt("aadeProfileReported"));
    }
}
