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
    @Rule
    public Backend backend = new Backend();
    private GoalsActivity goals;

    @Before
    public void openGoals() {
        MainActivity main = Phone.start(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.splash_screen).performClick();
        Information_Activity info = (Information_Activity) Phone.follow(main);
        register(info, "gil@example.org", "Gil", "Park", 1982);
        ListView rows = (ListView) info.findViewById(R.id.drawer_list);
        rows.performItemClick(rows.getAdapter().getView(6, null, rows), 6, 6);
        goals = (GoalsActivity) Phone.follow(info);
    }

    private int layer() {
        return ((ViewFlipper) goals.findViewById(R.id.aade_surroundGoalFlipper)).getDisplayedChild();
    }

    private void click(int id) {
        goals.findViewById(id).performClick();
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
        click(goals.getResources().getIdentifier("goal_type" + type, "id", goals.getPackageName()));
        click(R.id.goal_page1_next);
        type(R.id.goal_name, name);
        type(R.id.goal_accomplish, "A walk after dinner");
        click(R.id.goal_page2_next);
        type(R.id.goal_achieve, "Rain: walk indoors");
        click(R.id.goal_page3_next);
        click(R.id.goal_checkin);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 6, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(20);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(20);
        click(goals.getResources().getIdentifier("goal_frequencyLayout" + frequency, "id", goals.getPackageName()));
        click(R.id.goal_page4_next);
        type(R.id.goal_alertText, "Time to walk");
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
        assertEquals("7/7/2030 09:05", goal.getReminder().getReminderTime());
        assertEquals(1, ((ListView) goals.findViewById(R.id.goals_listView)).getAdapter().getCount());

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
        return Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Taps row i of the goals list. */
    private void openGoal(int i) {
        ListView list = (ListView) goals.findViewById(R.id.goals_listView);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Phone.idle(20);
        assertEquals(2, layer());
    }

    @Test
    public void anEditedGoalKeepsItsIdAndItsReminderMonth() {
        createGoal(1, "Walk daily", 1);
        int id = AADEHealth.datasource.getGoalsByType("1").get(0).getId();
        openGoal(0);
        click(R.id.titlebar_button_editGoal);
        click(R.id.goal_editButton);
        type(R.id.goal_name, "Walk twice a day");
        click(R.id.goal_page5_finish);
        GoalListItem edited = AADEHealth.datasource.getGoalById(String.valueOf(id));
        assertEquals("Walk twice a day", edited.getName());
        assertTrue(edited.getReminder().getReminderTime().matches("0?7/7/2030 09:05"));
        assertEquals(1, AADEHealth.datasource.getGoalsByType("1").size());

        // backing out of an edit leaves the wizard making new goals again
        openGoal(0);
        click(R.id.titlebar_button_editGoal);
        click(R.id.titlebar_button_close);
        assertEquals(0, layer());
        createGoal(1, "Swim", 2);
        assertEquals(2, AADEHealth.datasource.getGoalsByType("1").size());
    }
}
