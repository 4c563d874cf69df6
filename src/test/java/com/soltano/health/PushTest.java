/*
 * Checks the community push feature. Ticking the profile's community box registers the handset
 * with GCM and the server, and unticking unregisters it. A refused token drops the kept
 * registration id, and incoming GCM intents become broadcasts or notifications. After clicks and
 * idles the tests call Phone.runStartedServices, so that the services the GCM receivers started
 * get to run before the asserts. Registration state is read through GCMRegistrar and the account's
 * pushIds list on the server.
 */
package com.soltano.health;

import static com.soltano.health.Profiles.openProfile;
import static com.soltano.health.Profiles.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;
import com.soltano.stub.BackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public Backend backend = new Backend();
    private Information_Activity info;

    @Before
    public void openInformation() {
        info = Phone.openInformation();
    }

    @Test
    public void theCommunityTickRegistersAndUnregistersTheHandset() {
        register(info, "hal@example.org", "Hal", "Ono", 1979);
        BackendStub.Account account = backend.server.accountByEmail("hal@example.org");
        ListView rows = (ListView) info.findViewById(R.id.drawer_list);
        // Row 6 opens the Goals screen; the Profiles helpers work there too, because it is an
        // AADEBaseClass.
        rows.performItemClick(rows.getAdapter().getView(6, null, rows), 6, 6);
        GoalsActivity goals = (GoalsActivity) Phone.follow(info);
        // the profile saved on the Goals screen, then the tick
        openProfile(goals);
        goals.findViewById(R.id.profile_rs_button).performClick();
        Phone.waitFor(() -> Profiles.page(goals) == 0);
        // Services are run after the save as well, before the tick is touched.
        Phone.runStartedServices();
        openProfile(goals);
        goals.findViewById(R.id.profile_communityTick).performClick();
        Phone.idle(200);
        Phone.runStartedServices();
        // The id GCMRegistrar holds after the tick must be listed on the account and marked as
        // registered on the server.
        String regId = GCMRegistrar.getRegistrationId(goals);
        assertTrue(account.pushIds.contains(regId));
        assertTrue(GCMRegistrar.isRegisteredOnServer(goals));
        // the Goals screen hears of it ("GCMMessage") and posts the profile with the handset
        Phone.waitFor(() -> regId.equals(account.profile.optString("DeviceIdentifier")));
        // Idle after the id arrives, so that the post from Goals has finished before the profile
        // is checked.
        Phone.idle(300);
        // and the member stays as saved, on the phone and on the server
        assertEquals("Hal", AADEHealth.myProfile.getFirstname());
        assertEquals(account.token, AADEHealth.myProfile.getToken());
        assertEquals(2300, AADEHealth.myProfile.getSodium(), 0);
        assertEquals("1979-03-05T00:00:00Z", account.profile.optString("dob"));
        // with community on, kept on the phone: reopening the profile shows the tick and keeps the handset
        assertEquals(1, AADEHealth.myProfile.getPush());
        assertEquals(1, AADEHealth.datasource.getMyProfile().getPush());
        openProfile(goals);
        Phone.idle(200);
        Phone.runStartedServices();
        // The visibility tag "1" is how the form records that the tick is on.
        assertEquals("1", goals.findViewById(R.id.profile_goalVisibility).getTag());
        assertTrue(account.pushIds.contains(regId));

        goals.findViewById(R.id.profile_communityTick).performClick();
        Phone.idle(200);
        Phone.runStartedServices();
        // Unticking removes the id from the server and clears the registered-on-server flag.
        assertTrue(account.pushIds.isEmpty());
        assertFalse(GCMRegistrar.isRegisteredOnServer(goals));
    }

    @Test
    public void aHandsetTheServerRefusesIsDroppedAndAKeptOneIsRemembered() {
        register(info, "ida@example.org", "Ida", "Berg", 1990);
        BackendStub.Account account = backend.server.accountByEmail("ida@example.org");
        // A changed server token makes the phone's token refused: GCM still hands out an id, but
        // registration on the server fails.
        account.token = "signed in elsewhere";
        openProfile(info);
        info.findViewById(R.id.profile_communityTick).performClick();
        Phone.idle(200);
        Phone.runStartedServices();
        assertFalse(GCMRegistrar.getRegistrationId(info).isEmpty());
        assertFalse(GCMRegistrar.isRegisteredOnServer(info));
        // saved with the tick on, the profile registers again each time it is shown: while the
        // server refuses, the id kept on the phone goes
        saveAndShowAgain(account, true);
        assertEquals("1", info.findViewById(R.id.profile_goalVisibility).getTag());
        assertTrue(GCMRegistrar.getRegistrationId(info).isEmpty());

        // With the server taking the token again, showing the profile registers an id that the
        // account then lists.
        saveAndShowAgain(account, false);
        String regId = GCMRegistrar.getRegistrationId(info);
        assertTrue(account.pushIds.contains(regId));
        // once on the server, showing the profile keeps the id for the app's own requests
        saveAndShowAgain(account, false);
        // The same id is kept under NOTIFICATIONS_ID in the app's preferences.
        assertEquals(regId, AADEHealth.prefs.getString("NOTIFICATIONS_ID", ""));
    }

    /** Saves the profile, then shows it again; the server refuses the phone's token meanwhile if asked. */
    private void saveAndShowAgain(BackendStub.Account account, boolean refused) {
        // The server first takes the phone's current token so that the save succeeds. Only
        // afterwards is the token spoiled, which affects the registration made when the profile is
        // shown.
        account.token = AADEHealth.myProfile.getToken();
        info.findViewById(R.id.profile_rs_button).performClick();
        Phone.waitFor(() -> Profiles.page(info) == 0);
        if (refused)
            account.token = "signed in elsewhere";
        openProfile(info);
        Phone.idle(200);
        Phone.runStartedServices();
    }

    @Test
    public void aRegistrationErrorIsShownThoughNothingListensForIt() {
        // Calls the GCM library's receiver directly with a REGISTRATION intent that carries an
        // error code.
        new GCMBroadcastReceiver().onReceive(info, new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("error", "AUTHENTICATION_FAILED"));
        Phone.runStartedServices();
        String shown = info.getString(R.string.gcm_error, "AUTHENTICATION_FAILED");
        // Looks for a broadcast limited to this package whose message is gcm_error formatted with
        // the error code.
        assertTrue(Shadows.shadowOf(info.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> shown.equals(i.getStringExtra("message")) && info.getPackageName().equals(i.getPackage())));
    }

    @Test
    public void aPlainMessageIsShownAndOpensTheGoals() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert", "Remember your walk").putExtra("nid", "9"); // no notificationaction: not a boost
        // A RECEIVE intent with an alert must become notification 0, with the alert as its text.
        new GCMBroadcastReceiver().onReceive(info, push);
        Phone.runStartedServices();
        Notification n = Shadows.shadowOf(info.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Remember your walk", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification opens GoalsActivity.
        assertEquals(GoalsActivity.class.getName(), tap.getComponent().getClassName());
    }
}
