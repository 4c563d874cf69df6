/*
 * Starts MainActivity, the splash screen, with various intents and checks which screen it sends
 * the user to next. A plain launch must create the database, leave the profile empty and load the
 * information and behaviour lists; tapping the splash then opens Information and finishes the
 * splash. Alarm extras route to Goals, and RESTART_MODE routes to the screen named by
 * LAST_ACTIVITY in the AADEHealth preferences.
 */
package com.soltano.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashBuildsTheDatabaseLoadsTheAssetsAndATapOpensInformation() {
        MainActivity main = Phone.start(new Intent(Intent.ACTION_MAIN));
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("aadehealth.db").exists());
        assertTrue(AADEHealth.myProfile.getNully());
        assertEquals(6, AADEHealth.informationArray.size());
        // Information items are looked up by a string id, behaviours by an int; behaviour 6 has
        // three pages.
        assertEquals("Healthy eating", AADEHealth.getInformationItem("1").getTitle());
        assertEquals(7, AADEHealth.behavioursArray.size());
        assertEquals(3, AADEHealth.getBehaviourItem(6).getPages().size());

        main.findViewById(R.id.splash_screen).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Information_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void alarmsAndRestartsRouteStraightToTheirScreen() {
        // goalAlarm is passed on to Goals unchanged, as an int.
        Intent alarm = new Intent(Intent.ACTION_MAIN).putExtra("goalAlarm", 3);
        Intent toGoals = Shadows.shadowOf(Phone.start(alarm)).getNextStartedActivity();
        assertEquals(GoalsActivity.class.getName(), toGoals.getComponent().getClassName());
        assertEquals(3, toGoals.getIntExtra("goalAlarm", -1));

        // boostAlarm arrives as a string and goes on to Goals under the goalId key.
        Intent boost = new Intent(Intent.ACTION_MAIN).putExtra("boostAlarm", "77");
        Intent toBoosts = Shadows.shadowOf(Phone.start(boost)).getNextStartedActivity();
        assertEquals(GoalsActivity.class.getName(), toBoosts.getComponent().getClassName());
        assertEquals("77", toBoosts.getStringExtra("goalId"));

        String[][] restarts = {{"Goals", GoalsActivity.class.getName()}, {"Behaviours", BehavioursActivity.class.getName()},
                {"Information", Information_Activity.class.getName()}, {"Nutrition", Nutrition_Activity.class.getName()}};
        for (String[] r : restarts) {
            // commit writes synchronously, so the stored name is in place before the next start.
            RuntimeEnvironment.getApplication().getSharedPreferences("AADEHealth", Context.MODE_PRIVATE).edit()
                    .putString("LAST_ACTIVITY", r[0]).commit();
            Intent restart = new Intent(Intent.ACTION_MAIN).putExtra("RESTART_MODE", "true");
            MainActivity main = Phone.start(restart);
            // Each restart goes straight to the named screen and finishes the splash.
            assertEquals(r[1], Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
        // a restart before any screen saved its name falls back to the splash's "next"
        RuntimeEnvironment.getApplication().getSharedPreferences("AADEHealth", Context.MODE_PRIVATE).edit()
                .remove("LAST_ACTIVITY").commit();
        MainActivity blank = Phone.start(new Intent(Intent.ACTION_MAIN).putExtra("RESTART_MODE", "true"));
        // Here it is the tap that starts Information.
        blank.findViewById(R.id.splash_screen).performClick();
        assertEquals(Information_Activity.class.getName(), Shadows.shadowOf(blank).getNextStartedActivity().getComponent().getClassName());
    }
}
