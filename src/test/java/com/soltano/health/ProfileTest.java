/*
 * Drives the Information screen under Robolectric to check the whole profile flow: registering,
 * editing, form checks, logout and login, changing e-mail and password, the forgotten-password
 * dialog, the Facebook page, an unreachable server, calorie defaults from the simple texts, and a
 * token the server no longer accepts. Before each test, openInformation takes an
 * Information_Activity from Phone.openInformation. The tests then use the Profiles helpers to
 * click through the drawer pages much as a person would. Results are checked in four places: the
 * account held by the Backend rule's server, the in-memory AADEHealth.myProfile, the row
 * AADEHealth.datasource stores, and the name in the drawer header.
 */
package com.soltano.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soltano.stub.BackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.soltano.health.Profiles.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The Backend rule supplies backend.server; the tests read and change its accounts, tokens,
     * passwords and sent-password list directly.
     */
    @Rule
    public Backend backend = new Backend();
    private Information_Activity info;

    @Before
    public void openInformation() {
        info = Phone.openInformation();
    }

    /**
     * Casts the latest dialog Robolectric recorded to AlertDialog, so call it only after an alert
     * was shown; if no newer dialog appeared, it returns an older dialog's message.
     */
    private String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return org.robolectric.Shadows.shadowOf(d).getMessage().toString();
    }

    /**
     * Text of the drawer header's name view; after logout it holds the no-profile title instead of
     * the member's name.
     */
    private String drawerName() {
        return ((TextView) info.findViewById(R.id.drawer_profile_name)).getText().toString();
    }

    @Test
    public void registerStoresTheProfileOnTheServerAndShowsItInTheDrawer() {
        // register picks 5 March of the given year (month index 2 in Profiles.fillProfile),
        // diabetes type 2 and sodium 2300, so the server must store the dob below.
        register(info, "ann@example.org", "Ann", "Lee", 1980);

        BackendStub.Account account = backend.server.accountByEmail("ann@example.org");
        assertNotNull(account);
        assertEquals("Ann", account.profile.optString("firstName"));
        // The picked day at midnight UTC, in ISO form with a Z suffix.
        assertEquals("1980-03-05T00:00:00Z", account.profile.optString("dob"));
        assertEquals(2, account.profile.optInt("diabetesType"));
        // The token and unid the server issued on registration are copied into the in-memory
        // profile.
        assertEquals(account.token, AADEHealth.myProfile.getToken());
        assertEquals(account.unid, AADEHealth.myProfile.getUnid());
        // getNully false marks a signed-in profile; logout turns it true.
        assertFalse(AADEHealth.myProfile.getNully());
        assertEquals("Ann Lee", drawerName());
        assertEquals("Ann", AADEHealth.datasource.getMyProfile().getFirstname());

        // a later save of the same profile is an update, not a second registration
        openProfile(info);
        type(info, R.id.profile_firstname, "Anne");
        info.findViewById(R.id.profile_rs_button).performClick();
        Phone.waitFor(() -> page(info) == 0);
        assertEquals(1, backend.server.accounts.size());
        // account is the object fetched before the edit, so this reads the server's copy after the
        // update changed it in place.
        assertEquals("Anne", account.profile.optString("firstName"));
        assertEquals("Anne Lee", drawerName());

        // a name beyond Latin-1 reaches the server as typed
        openProfile(info);
        // The character is written as an escape so that the source file's encoding cannot alter it
        // before it is typed.
        type(info, R.id.profile_firstname, "\u0141ucja");
        info.findViewById(R.id.profile_rs_button).performClick();
        Phone.waitFor(() -> page(info) == 0);
        assertEquals("\u0141ucja", account.profile.optString("firstName"));
    }

    @Test
    public void theStoredProfileCountsItsBirthdayAndKeepsItsSodium() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Calendar months are zero-based, hence the +1. The month and day are today's, so getAge
        // must count a birthday that falls today, giving exactly 30.
        String dob = String.format(java.util.Locale.US, "%04d-%02d-%02dT00:00:00Z", now.get(java.util.Calendar.YEAR) - 30,
                now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
        // Opened before createProfile writes a row directly, without going through the form.
        AADEHealth.datasource.open();
        // Only the dob and the fractional sodium 2300.5 are checked below; the other arguments
        // just fill the row.
        AADEHealth.datasource.createProfile("Ann", "Lee", "2", dob, "0", "1", "", "0", "ann@example.org", 1, false, "t", 0, 1800, 2300.5, 20);
        Profile_ListItem stored = AADEHealth.datasource.getMyProfile();
        assertEquals(30, stored.getAge());
        // Delta 0 demands that the stored sodium keeps its fraction exactly.
        assertEquals(2300.5, stored.getSodium(), 0);
    }

    @Test
    public void theFormRefusesMissingFieldsAndABadEmail() {
        openProfile(info);
        // The first name is left empty, so the first click must show the incomplete-first-name
        // message.
        fillProfile(info, "bob@example.org", "", "Ray", 1975);
        info.findViewById(R.id.profile_rs_button).performClick();
        // endsWith accepts any text the dialog puts before the specific message.
        assertTrue(dialogMessage().endsWith(info.getString(R.string.profile_incomplete_fname)));
        type(info, R.id.profile_firstname, "Bob");
        // With the name filled in, the malformed address is the next check to fail.
        type(info, R.id.profile_email, "bob-at-example");
        info.findViewById(R.id.profile_rs_button).performClick();
        assertTrue(dialogMessage().endsWith(info.getString(R.string.profile_error_email)));
        // Idle so that any request a click might have started would already have reached the
        // server before the account count is read.
        Phone.idle(300);
        assertEquals(0, backend.server.accounts.size());
        // The form stays on the profile page, page 1.
        assertEquals(1, page(info));
    }

    @Test
    public void logoutThenLoginWithAWrongAndTheRightPassword() throws Exception {
        register(info, "cy@example.org", "Cy", "Moss", 1990);
        // the server holds community on for this member
        backend.server.accountByEmail("cy@example.org").profile.put("PushAlert", 1);
        openProfile(info);
        // While signed in, the profile page offers logout and e-mail editing. After logout it
        // hides logout and shows the password field instead.
        assertTrue(info.findViewById(R.id.logout_button).isShown());
        assertTrue(info.findViewById(R.id.profile_editmail).isShown());
        logout(info);
        assertTrue(AADEHealth.datasource.getMyProfile().getNully());
        // Without a profile, the drawer header falls back to the no-profile title.
        assertEquals(info.getString(R.string.goal_noProfile_title), drawerName());
        openProfile(info);
        assertFalse(info.findViewById(R.id.logout_button).isShown());
        assertTrue(info.findViewById(R.id.profile_password).isShown());

        // A wrong password must bring up the password error alert and leave the profile signed
        // out.
        login(info, "cy@example.org", "wrong-password");
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && dialogMessage().equals(info.getString(R.string.profile_login_error_password)));
        assertTrue(AADEHealth.myProfile.getNully());

        // Retries on the login page that is already showing, without calling login() again.
        type(info, R.id.login_password, "secret1");
        info.findViewById(R.id.login_button).performClick();
        Phone.waitFor(() -> !AADEHealth.myProfile.getNully());
        assertEquals(backend.server.accountByEmail("cy@example.org").token, AADEHealth.myProfile.getToken());
        assertEquals("Cy Moss", drawerName());
        // The profile fetched on login keeps the registration date of birth locally.
        assertEquals("1990-03-05T00:00:00Z", AADEHealth.datasource.getMyProfile().getDOB());
        // Sodium 2300 and push 1 come from the server's copy, including the PushAlert value the
        // test wrote there directly.
        assertEquals(2300, AADEHealth.myProfile.getSodium(), 0);
        assertEquals(1, AADEHealth.myProfile.getPush());
    }

    @Test
    public void changedEmailPasswordAndTheNewTokenAreKept() {
        register(info, "di@example.org", "Di", "Hart", 1985);
        BackendStub.Account account = backend.server.accountByEmail("di@example.org");
        openProfile(info);
        // The edit-mail button opens one dialog that takes the new e-mail, the old password and
        // the new password together.
        info.findViewById(R.id.profile_editmail).performClick();
        Phone.idle(50);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.change_email)).setText("dee@example.org");
        ((EditText) d.findViewById(R.id.change_password_old)).setText("secret1");
        ((EditText) d.findViewById(R.id.change_password)).setText("better22");
        d.findViewById(R.id.change_send).performClick();
        // The first wait holds until the server has the new password; the second holds until the
        // phone's token matches the server's current one.
        Phone.waitFor(() -> "better22".equals(account.password));
        Phone.waitFor(() -> account.token.equals(AADEHealth.myProfile.getToken()));
        assertEquals(account.token, AADEHealth.datasource.getMyProfile().getToken());
        assertEquals("dee@example.org", AADEHealth.datasource.getMyProfile().getEmail());
        // The form field shows the new address too, so the save that follows sends it rather than
        // the old one.
        assertEquals("dee@example.org", ((EditText) info.findViewById(R.id.profile_email)).getText().toString());
        // a later save keeps the new e-mail
        info.findViewById(R.id.profile_rs_button).performClick();
        Phone.waitFor(() -> page(info) == 0);
        assertEquals("dee@example.org", account.profile.optString("email"));

        // Logging out and then in with the new address and password shows that the server kept
        // both.
        logout(info);
        login(info, "dee@example.org", "better22");
        Phone.waitFor(() -> !AADEHealth.myProfile.getNully());
    }

    @Test
    public void aForgottenPasswordIsSentAndTheOldTokenDropped() {
        register(info, "ed@example.org", "Ed", "Fox", 1970);
        openProfile(info);
        // The login page, page 3, holds the forgotten-password link.
        info.findViewById(R.id.register_login_button).performClick();
        Phone.waitFor(() -> page(info) == 3);
        TextView link = (TextView) info.findViewById(R.id.login_forgotten);
        ((android.text.Spanned) link.getText()).getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        Phone.idle(50);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the signed-in member's e-mail.
        assertEquals("ed@example.org", ((EditText) d.findViewById(R.id.forgotten_email)).getText().toString());
        d.findViewById(R.id.login_forgotten_send).performClick();
        Phone.waitFor(() -> backend.server.sentPasswords.size() == 1);
        // Once the request is sent, the token is cleared both in memory and in the stored row, to
        // an empty string.
        assertEquals("", AADEHealth.myProfile.getToken());
        assertEquals("", AADEHealth.datasource.getMyProfile().getToken());
        // Each sentPasswords entry starts with the address followed by a space.
        assertTrue(backend.server.sentPasswords.get(0).startsWith("ed@example.org "));
    }

    @Test
    public void theFacebookPageFillsTheForm() {
        openProfile(info);
        // The second icon flips to page 2, the Facebook sign-in page.
        info.findViewById(R.id.profile_2_icon).performClick();
        assertEquals(2, page(info));
        // Sign-in goes through the com.facebook Session and Request classes, which fetch the user;
        // the use-this-profile button appears once the user has arrived.
        info.findViewById(R.id.facebook_login_button).performClick();
        Phone.waitFor(() -> info.findViewById(R.id.facebook_useThisProfile).getVisibility() == View.VISIBLE);
        assertEquals("Dana", ((EditText) info.findViewById(R.id.profile_firstname)).getText().toString());
        assertEquals("Reyes", ((EditText) info.findViewById(R.id.profile_lastname)).getText().toString());
        assertEquals("dana.reyes@example.org", ((EditText) info.findViewById(R.id.profile_email)).getText().toString());
        // Accepting returns to the form, page 1, with the name and e-mail fields already filled.
        info.findViewById(R.id.facebook_useThisProfile).performClick();
        assertEquals(1, page(info));
        // registered with the Facebook picture, the member sees it in the drawer's header
        fillProfile(info, "dana.reyes@example.org", "Dana", "Reyes", 1988);
        info.findViewById(R.id.profile_rs_button).performClick();
        Phone.waitFor(() -> page(info) == 0);
        ImageView header = (ImageView) info.findViewById(R.id.drawer_profile_iconTop);
        // Waits until the header holds a bitmap 64 pixels wide.
        Phone.waitFor(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void theProfileWaitsForTheServerToAnswer() throws Exception {
        // With the server stopped, clicking the drawer's profile row must show an alert and stay
        // on page 0.
        backend.server.stop();
        ListView rows = (ListView) info.findViewById(R.id.drawer_list);
        // The row is clicked directly, because openProfile would wait for page 1.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(0, page(info));
        // Restarted on the fixed port for whatever runs next.
        backend.server.start(BackendStub.PORT);
    }

    @Test
    public void simpleTextsRefreshedFromTheServerGiveTheProfileDefaults() throws Exception {
        // The local simple-texts file appears in the app's files directory once the refresh has
        // written it.
        java.io.File local = new java.io.File(info.getFilesDir(), info.getString(R.string.simpletext_filename_local));
        Phone.waitFor(local::exists);
        openProfile(info);
        info.findViewById(R.id.profile_gender_female).performClick();
        // The wait is on the female default of 1800; once it shows, switching to male sets 2500 at
        // once.
        Phone.waitFor(() -> "1800".equals(((EditText) info.findViewById(R.id.profile_calories)).getText().toString()));
        info.findViewById(R.id.profile_gender_male).performClick();
        assertEquals("2500", ((EditText) info.findViewById(R.id.profile_calories)).getText().toString());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLeadsToTheLoginPage() {
        register(info, "fay@example.org", "Fay", "Gold", 1992);
        // Changing the server's token makes the token kept on the phone unknown to the server.
        backend.server.accountByEmail("fay@example.org").token = "ended-elsewhere";
        openProfile(info);
        type(info, R.id.profile_firstname, "Faye");
        info.findViewById(R.id.profile_rs_button).performClick();
        // The save is refused: the app goes to the login page, page 3, and the server keeps the
        // old first name.
        Phone.waitFor(() -> page(info) == 3);
        assertEquals("Fay", backend.server.accountByEmail("fay@example.org").profile.optString("firstName"));
    }
}
