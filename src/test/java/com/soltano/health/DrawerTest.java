/*
 * Robolectric checks of the navigation drawer on the information screen: the header's name, the
 * row count, one row's title and icon, and which activity each tapped row starts. Each test gets a
 * fresh screen from Phone.openInformation. tapRow turns a drawer row index into an adapter
 * position, clicks it and returns the next activity the screen asked to start.
 */
package com.soltano.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private Information_Activity info;
    private ListView rows;

    @Before
    public void openInformation() {
        info = Phone.openInformation();
        rows = (ListView) info.findViewById(R.id.drawer_list);
    }

    /** Taps drawer row i (the list has the profile header before its rows). */
    private Intent tapRow(int i) {
        // Position i + 1 skips the header at position 0, so row 0 is the profile row; the same
        // number serves as position and id for performItemClick.
        View row = rows.getAdapter().getView(i + 1, null, rows);
        rows.performItemClick(row, i + 1, i + 1);
        // Returns null when the tap started no activity; each call takes the intent it returns off
        // the queue, so later taps see only their own.
        return Shadows.shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void headerAndRowsShowTheProfileAndTheFourAreas() {
        // With no account set up, the header's name field holds the no-profile title.
        assertEquals(getString(R.string.goal_noProfile_title),
                ((TextView) info.findViewById(R.id.drawer_profile_name)).getText().toString());
        // profile, information, nutrition, meals, recipes, goals header, new goal, 7 behaviours,
        // community header, 7 behaviours; plus the header and the footer
        assertEquals(5 + 2 + 7 + 1 + 7 + 2, rows.getAdapter().getCount());
        // getItem counts the header too: position 8 is row 7, the first behaviour after the
        // new-goal row.
        assertEquals("Healthy Eating", ((Navigation_DrawerListItem) rows.getAdapter().getItem(8)).getTitle());
        assertEquals("mod1_icon_full", ((Navigation_DrawerListItem) rows.getAdapter().getItem(8)).getIcon());
    }

    @Test
    public void rowsStartTheirAreaOnceThereIsAnAccount() {
        AADEHealth.myProfile.setToken("token");
        // Row 1 is Information, the screen already showing, so no activity starts.
        assertEquals(null, tapRow(1));

        Intent nutrition = tapRow(2);
        assertEquals(Nutrition_Activity.class.getName(), nutrition.getComponent().getClassName());

        // Row 5 is the goals header; it also sends an analytics event, read back as the tracker's
        // last hit by its category and label keys.
        Intent goals = tapRow(5);
        assertEquals(GoalsActivity.class.getName(), goals.getComponent().getClassName());
        Tracker tracker = ((AADEHealth) info.getApplication()).getDefaultTracker();
        Map<String, String> hit = tracker.getHits().get(tracker.getHits().size() - 1);
        assertEquals("Goal", hit.get("&ec"));
        assertEquals("MyGoals", hit.get("&el"));

        // Row 15 is the first community behaviour; it starts the behaviours screen with fromDrawer
        // 0 and the reorder flag, which brings an existing one forward.
        Intent community = tapRow(15);
        assertEquals(BehavioursActivity.class.getName(), community.getComponent().getClassName());
        assertEquals(0, community.getIntExtra("fromDrawer", -1));
        assertTrue((community.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    private String getString(int id) {
        return info.getResources().getString(id);
    }
}
