/*
 * Static helpers used across the app: dp-to-pixel conversion, restarting the main screen, resume
 * and bookmark keys in the shared preferences held by AADEHealth, number and unit formatting,
 * resource lookups, and conversions between several date text formats. Most reach a Context
 * through AADEHealth.getGlobalActivity or read AADEHealth.prefs, so they need the Application
 * created and, for preferences, prefs set. Methods that parse with SimpleDateFormat catch
 * ParseException, print it, and return the input, an empty string or the current time, depending
 * on the method.
 */
package com.soltano.health;

import static com.soltano.health.AADEHealth.getGlobalActivity;
import static com.soltano.health.AADEHealth.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class AADEUtil {
    private AADEUtil() {
    }

    public static int convertDpToPixels(int input) {
        // Scales by the display density and adds 0.5 before truncating, which rounds to nearest
        // for non-negative input: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        final float scale = getGlobalActivity().getResources()
                .getDisplayMetrics().density;
        return (int) (input * scale + 0.5f);
    }

    public static void restartApp() {
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and finishes the
        // activities above it; NEW_TASK is needed because the Context is the Application, not an
        // Activity. RESTART_MODE carries the string "true", not a boolean.
        Intent i = new Intent(getGlobalActivity(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("RESTART_MODE", "true");
        getGlobalActivity().startActivity(i);
    }

    public static void putLastActivity(String act) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LAST_ACTIVITY", act);
            // commit writes synchronously before returning; when prefs is still null the call does
            // nothing.
            editor.commit();
        }
    }

    public static String getLastActivity() {
        // Returns an empty string both when nothing was stored and when prefs is not yet set.
        if (prefs != null) return prefs.getString("LAST_ACTIVITY", "");
        else return "";
    }

    public static void putLastView(String view) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LAST_VIEW", view);
            editor.commit();
        }
    }

    public static String getLastView() {
        if (prefs != null) return prefs.getString("LAST_VIEW", "");
        else return "";
    }

    public static String pNumber(float d) {
        // A float with a fractional part prints with two decimals in the default locale, a whole
        // value prints as an integer: 2.5f gives "2.50", 3.0f gives "3".
        if ((d - (int) d) != 0) {
            return String.format("%.2f", d);
        } else {
            return String.valueOf((int) d);
        }
    }

    public static String moreToQuantity(String unit, double q) {
        // Only quantities above 1 change the unit: q = 1 skips the table, and values below 1 match
        // but keep the unit. Matching ignores case and the replacement is the capitalised plural,
        // so ("Serving", 3) gives "Servings"; units not in the table come back unchanged.
        if (q != 1) {
            List<List<String>> whiteList = new ArrayList<List<String>>();
            List<String> uta = new ArrayList<String>();
            uta.add("cake");
            uta.add("Cakes");
            whiteList.add(uta);
            List<String> uta1 = new ArrayList<String>();
            uta1.add("serving");
            uta1.add("Servings");
            whiteList.add(uta1);
            List<String> uta2 = new ArrayList<String>();
            uta2.add("servings");
            uta2.add("Servings");
            whiteList.add(uta2);
            List<String> uta3 = new ArrayList<String>();
            uta3.add("packet");
            uta3.add("Packets");
            whiteList.add(uta3);
            List<String> uta4 = new ArrayList<String>();
            uta4.add("container");
            uta4.add("Containers");
            whiteList.add(uta4);
            List<String> uta5 = new ArrayList<String>();
            uta5.add("order");
            uta5.add("Orders");
            whiteList.add(uta5);
            for (List<String> u : whiteList) {
                if (unit.toLowerCase().equals(u.get(0).toLowerCase())) {
                    if (q > 1) {
                        unit = u.get(1);
                        break;
                    }
                }
            }
        }
        return unit;
    }

    public static String DoubleToFraction(double d) {
        return pNumber((float) d);
    }

    public static void emptyResumeHistory() {
        // Unlike the other preference helpers this has no null check, so prefs must be set first;
        // it resets the resume view to Index and clears the glossary history in one commit.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LAST_VIEW", "Index");
        editor.putString("GLOSSARY_HISTORY", "");
        editor.commit();
    }

    public static void putInformationBookmark(String item) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Each bookmarked item gets its own key, the prefix followed by the item text, with
            // the value "1".
            editor.putString("AADE_INFORMATION_" + item, "1");
            editor.commit();
        }
    }

    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null,
                context.getPackageName());
    }

    public static int getResId(Context context, String name) {
        // The name must carry its resource type in "type/name" form, since no default type is
        // passed; getIdentifier returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, null, context.getPackageName());
    }

    public static double convertMgToG(float t) {
        return (t / 1000.0);
    }

    public static String convertTime(String c, String spacer) {

        // Spaces are removed only for parsing; a failed parse returns the original c, untrimmed.
        String s = c.trim().replaceAll(" ", "");

        // The trailing Z is a literal, so the time is read in the device's default time zone, not
        // as UTC; text after the Z is ignored by parse.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        Date date = null;
        try {
            date = formatter.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Text in another pattern is returned as given.
        if (date == null) return c;
        SimpleDateFormat displayFormat =
                new SimpleDateFormat("dd-MMM-yyyy " + spacer + "HH:mm");

        return displayFormat.format(date);

    }

    public static String convertRepeat(int r, Context context) {
        // Repeat codes 1, 2 and 3 map to their reminder strings; any other value, including 0,
        // gives an empty string.
        if (r == 1) {
            return context.getResources().getString(R.string.reminder_repeat_ed);
        } else if (r == 2) {
            return context.getResources().getString(R.string.reminder_repeat_ew);
        } else if (r == 3) {
            return context.getResources().getString(R.string.reminder_repeat_em);
        } else {
            return "";
        }

    }

    public static int calculateAge(int y, int m, int d) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // m is Calendar's 0-based month (0 = January), unlike convertMonth's 1-based numbers.
        dob.set(y, m, d);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Subtracts one while this year's birthday is still ahead: born in month 5 and checked in
        // month 3 thirty years later gives 30 − 1 = 29; on the birthday itself the full difference
        // stands.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        return age;

    }

    public static String fromUTC(String d) {
        Calendar dt = Calendar.getInstance();

        // Text with a T is read as year-month-day before the T; anything else must be
        // day/month/year. Both carry 1-based months, hence the −1, and a part that is not a number
        // makes parseInt throw.
        if (d.indexOf("T") > -1) {
            String[] z = d.substring(0, d.indexOf("T")).split("-");
            dt.set(Integer.parseInt(z[0]), Integer.parseInt(z[1]) - 1,
                    Integer.parseInt(z[2]));
        } else {
            String[] z = d.split("/");
            dt.set(Integer.parseInt(z[2]), Integer.parseInt(z[1]) - 1,
                    Integer.parseInt(z[0]));
        }

        // Only the date is shown, so the current time of day left in dt does not appear; month
        // names follow the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        sdf.setTimeZone(dt.getTimeZone());
        return sdf.format(dt.getTime());
    }

    public static String toUTC(String d) {
        SimpleDateFormat oldDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        // Produces the form fromUTCtoCalendar parses, with a fixed midnight time; text not in dd
        // MMMM yyyy for the default locale gives an empty string.
        SimpleDateFormat newDateFormat = new SimpleDateFormat("yyy-MM-dd'T'00:00:00'Z'", Locale.getDefault());

        String s = "";

        try {
            Date date = oldDateFormat.parse(d);
            s = newDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return s;
    }

    public static Calendar fromUTCtoCalendar(String d) {

        // The time part is literal, so only text with T00:00:00Z after the date parses; anything
        // else leaves the calendar at the current moment.
        SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd'T'00:00:00'Z'");
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(df.parse(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cal;
    }

    public static String convertDateForServer(String d) {

        String NEW_FORMAT = "";
        String OLD_FORMAT = "";
        // Separators choose the input pattern: no slash means dd MMM yyyy HH:mm, which is
        // convertDate's output for dashed input, and a slash plus a colon means dd/MM/yyyy HH:mm.
        if (d.indexOf("/") == -1) {
            OLD_FORMAT = "dd MMM yyyy HH:mm";
            NEW_FORMAT = "yyyy-MM-dd HH:mm";
        }

        else if (d.indexOf(":") > -1) {
            OLD_FORMAT = "dd/MM/yyyy HH:mm";
            NEW_FORMAT = "yyyy-MM-dd HH:mm";
        }

        else {
            OLD_FORMAT = "dd/mm/yyyy";
            NEW_FORMAT = "yyyy-mm-dd";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        String s = "";

        try {
            Date dt = sdf.parse(d);
            // The same formatter switches to the output pattern after parsing; a failed parse
            // skips this and returns an empty string.
            sdf.applyPattern(NEW_FORMAT);
            s = sdf.format(dt);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return s;
    }

    public static String convertDate(String d) {

        String OLD_FORMAT = "";
        String NEW_FORMAT = "dd MMM yyyy HH:mm";

        // A dash marks dd-MMM-yyyy HH:mm. Without a colon, slashed text gains a full month name
        // and named-month text becomes dd/MM/yyyy, so the two date-only cases undo each other;
        // slashed text with a time keeps the default output.
        if (d.indexOf("-") > -1)
            OLD_FORMAT = "dd-MMM-yyyy HH:mm";
        else if (d.indexOf(":") == -1) {
            if (d.indexOf("/") > -1) {
                OLD_FORMAT = "dd/MM/yyyy";
                NEW_FORMAT = "dd MMMM yyyy";
            } else {
                OLD_FORMAT = "dd MMMM yyyy";
                NEW_FORMAT = "dd/MM/yyyy";
            }
        } else
            OLD_FORMAT = "dd/MM/yyyy HH:mm";

        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        String s = "";

        try {
            Date dt = sdf.parse(d);
            sdf.applyPattern(NEW_FORMAT);
            s = sdf.format(dt);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return s;
    }

    public static int convertMonth(Context c, String d) {
        Resources r = c.getResources();
        int m = 0;
        // Months are 1-based; full and short month names both match. Other text yields 0.
        if (d.equals(r.getString(R.string.month_1)) || d.equals(r.getString(R.string.month_1a)))
            m = 1;
        else if (d.equals(r.getString(R.string.month_2)) || d.equals(r.getString(R.string.month_2a)))
            m = 2;
        else if (d.equals(r.getString(R.string.month_3)) || d.equals(r.getString(R.string.month_3a)))
            m = 3;
        else if (d.equals(r.getString(R.string.month_4)) || d.equals(r.getString(R.string.month_4a)))
            m = 4;
        else if (d.equals(r.getString(R.string.month_5)) || d.equals(r.getString(R.string.month_5a)))
            m = 5;
        else if (d.equals(r.getString(R.string.month_6)) || d.equals(r.getString(R.string.month_6a)))
            m = 6;
        else if (d.equals(r.getString(R.string.month_7)) || d.equals(r.getString(R.string.month_7a)))
            m = 7;
        else if (d.equals(r.getString(R.string.month_8)) || d.equals(r.getString(R.string.month_8a)))
            m = 8;
        else if (d.equals(r.getString(R.string.month_9)) || d.equals(r.getString(R.string.month_9a)))
            m = 9;
        else if (d.equals(r.getString(R.string.month_10)) || d.equals(r.getString(R.string.month_10a)))
            m = 10;
        else if (d.equals(r.getString(R.string.month_11)) || d.equals(r.getString(R.string.month_11a)))
            m = 11;
        else if (d.equals(r.getString(R.string.month_12)) || d.equals(r.getString(R.string.month_12a)))
            m = 12;

        return m;
    }

    public static String convertMonth(Context c, int d) {
        Resources r = c.getResources();
        String m = "";

        // Inverse of the String overload for full names: values outside 1 to 12 give an empty
        // string.
        if (d == 1)
            m = r.getString(R.string.month_1);
        else if (d == 2)
            m = r.getString(R.string.month_2);
        else if (d == 3)
            m = r.getString(R.string.month_3);
        else if (d == 4)
            m = r.getString(R.string.month_4);
        else if (d == 5)
            m = r.getString(R.string.month_5);
        else if (d == 6)
            m = r.getString(R.string.month_6);
        else if (d == 7)
            m = r.getString(R.string.month_7);
        else if (d == 8)
            m = r.getString(R.string.month_8);
        else if (d == 9)
            m = r.getString(R.string.month_9);
        else if (d == 10)
            m = r.getString(R.string.month_10);
        else if (d == 11)
            m = r.getString(R.string.month_11);
        else if (d == 12)
            m = r.getString(R.string.month_12);

        return m;
    }

    public static String getLocalDate(Context c, String d) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(c);
        Date date = new Date(d);
        return dateFormat.format(date);
    }

    public static String unUTCDate(String dateString) {

        Date value = null;

        // The input is read as UTC; parse stops after the seconds, so a trailing Z or fraction
        // does not cause a failure.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            value = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Text that does not parse is returned as given.
        if (value == null) return dateString;
        // Shown in the device's time zone with a 12-hour clock and an AM/PM marker.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy hh:mmaa");
        dateFormatter.setTimeZone(TimeZone.getDefault());
        return dateFormatter.format(value);

    }

}
