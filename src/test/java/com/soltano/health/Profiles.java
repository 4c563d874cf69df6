/*
 * Static helpers that work the drawer's ViewFlipper pages the way a user would, on any
 * AADEBaseClass screen: open the profile page, fill and submit it, log out, log in, and reach My
 * Nutrition after registering. The flipper's displayed child is the page number: 1 is the profile
 * form and 3 the login page, and a successful save returns to 0. Most helpers wait on that number
 * or on the profile's state before they return, so calls can follow one another without extra
 * waits.
 */
package com.soltano.health;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: the profile, login and logout pages of any screen, used as a person would. */
final class Profiles {
    private Profiles() {
    }

    static int page(AADEBaseClass a) {
        return ((ViewFlipper) a.findViewById(R.id.drawer_superview)).getDisplayedChild();
    }

    static void openProfile(AADEBaseClass a) {
        ListView rows = (ListView) a.findViewById(R.id.drawer_list);
        // Row 1 of the drawer is the profile. performItemClick needs a row view, so one is built
        // from the adapter.
        View row = rows.getAdapter().getView(1, null, rows);
        rows.performItemClick(row, 1, 1);
        Phone.waitFor(() -> page(a) == 1);
    }

    static void type(AADEBaseClass a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void fillProfile(AADEBaseClass a, String email, String first, String last, int year) {
        type(a, R.id.profile_email, email);
        // Every profile gets the password secret1, which the tests later use to log in or change
        // the password.
        type(a, R.id.profile_password, "secret1");
        type(a, R.id.profile_firstname, first);
        type(a, R.id.profile_lastname, last);
        a.findViewById(R.id.profile_DOB).performClick();
        Phone.idle(50);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2 is March in the picker's zero-based months, so every profile made here is
        // born on 5 March of the given year.
        picker.updateDate(year, 2, 5);
        // Confirming the date, then idling, lets the form take the new value before the next field
        // is set.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(50);
        a.findViewById(R.id.profile_dbt_2).performClick();
        a.findViewById(R.id.profile_gender_female).performClick();
        type(a, R.id.profile_calories, "1800");
        type(a, R.id.profile_sodium, "2300");
        type(a, R.id.profile_satfat, "20");
    }

    static void register(AADEBaseClass a, String email, String first, String last, int year) {
        openProfile(a);
        fillProfile(a, email, first, last, year);
        a.findViewById(R.id.profile_rs_button).performClick();
        Phone.waitFor(() -> page(a) == 0);
    }

    static void logout(AADEBaseClass a) {
        openProfile(a);
        a.findViewById(R.id.logout_button).performClick();
        // Logout has finished once getNully reports the empty profile.
        Phone.waitFor(() -> AADEHealth.myProfile.getNully());
    }

    static void login(AADEBaseClass a, String email, String password) {
        openProfile(a);
        a.findViewById(R.id.register_login_button).performClick();
        Phone.waitFor(() -> page(a) == 3);
        type(a, R.id.login_email, email);
        type(a, R.id.login_password, password);
        // Does not wait: callers check the outcome themselves, either success or the error alert.
        a.findViewById(R.id.login_button).performClick();
    }

    /** A new member's My Nutrition day, reached from the drawer once the day has loaded. */
    static Nutrition_Activity openMyNutrition(String email) {
        Information_Activity info = Phone.openInformation();
        register(info, email, "Kim", "Lowe", 1981);
        ListView rows = (ListView) info.findViewById(R.id.drawer_list);
        // Row 3 opens My Nutrition as a new activity, which Phone.follow returns; the wait holds
        // until its list has an adapter.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        Nutrition_Activity nutrition = (Nutrition_Activity) Phone.follow(info);
        Phone.waitFor(() -> ((android.widget.ExpandableListView) nutrition.findViewById(R.id.mynutrition_list)).getExpandableListAdapter() != null);
        return nutrition;
    }
}
