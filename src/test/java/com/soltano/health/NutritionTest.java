/*
 * Drives the My Nutrition screen under Robolectric against the local backend rule, covering three
 * ways of adding food: a search hit, a barcode scan answer and a typed ad hoc food. Each test
 * opens the screen for one profile in setup, waits for the day list's adapter, then taps a meal
 * slot's "+". It reads progress from the flipper's displayed child and checks results on the
 * backend's recorded diary and foods. The day list, the totals panel and reopening an entry are
 * checked after the server has the entry.
 */
package com.soltano.health;

import static com.soltano.health.Profiles.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NutritionTest {
    @Rule
    public Backend backend = new Backend();
    private Nutrition_Activity nutrition;

    @Before
    public void openMyNutrition() {
        nutrition = Profiles.openMyNutrition("kim@example.org");
    }

    /**
     * Screens seen here by flipper index: 0 is the day list, 1 the search, 2 a food item, 5 the ad
     * hoc form.
     */
    private int screen() {
        return ((ViewFlipper) nutrition.findViewById(R.id.nutrition_flipper)).getDisplayedChild();
    }

    /** The "+" of a meal slot's header (1 breakfast .. 4 snacks), tapped. */
    private void addTo(int slot) {
        ExpandableListView day = (ExpandableListView) nutrition.findViewById(R.id.mynutrition_list);
        // Slots are 1-based but groups are 0-based, so slot 1 is group 0; with a null convertView
        // the adapter builds a fresh header whose add button is handed straight to the handler.
        View header = day.getExpandableListAdapter().getGroupView(slot - 1, true, null, day);
        nutrition.addFoodHandler(header.findViewById(R.id.nutrition_add));
        Phone.idle(20);
        assertEquals(1, screen());
    }

    private void search(String words) {
        EditText field = (EditText) nutrition.findViewById(R.id.nutrition_search_field);
        field.setText(words);
        // Stands in for the keyboard's search key, which is what starts the lookup.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void aFoundFoodIsAddedToTheDay() throws Exception {
        // The adapter stays null until the day has loaded, and addTo needs its group views.
        Phone.waitFor(() -> ((ExpandableListView) nutrition.findViewById(R.id.mynutrition_list)).getExpandableListAdapter() != null);
        addTo(1);
        search("apple");
        ListView results = (ListView) nutrition.findViewById(R.id.nutrition_search_results);
        // Waits for exactly one result, so the first row is the only hit.
        Phone.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        View hit = results.getAdapter().getView(0, null, results);
        assertEquals("Apple, raw", ((TextView) hit.findViewById(R.id.title)).getText().toString());
        results.performItemClick(hit, 0, 0);
        Phone.waitFor(() -> screen() == 2);
        assertEquals("Apple, raw", ((TextView) nutrition.findViewById(R.id.nutrition_item_title)).getText().toString());
        nutrition.findViewById(R.id.nutrition_item_add).performClick();
        // The entry reaches the server before the flipper returns to the day, so both are awaited
        // in turn.
        Phone.waitFor(() -> backend.server.diary.size() == 1);
        Phone.waitFor(() -> screen() == 0);
        JSONObject entry = backend.server.diary.get(0);
        // The stored mealtype equals the slot given to addTo, here 1.
        assertEquals(1, entry.getInt("mealtype"));
        assertEquals("Apple, raw", backend.server.foods.get(entry.getInt("food")).getString("name"));
    }

    private View dayRow(int slot, int i) {
        ExpandableListView day = (ExpandableListView) nutrition.findViewById(R.id.mynutrition_list);
        return day.getExpandableListAdapter().getChildView(slot - 1, i, false, null, day);
    }

    private int dayCount(int slot) {
        return ((ExpandableListView) nutrition.findViewById(R.id.mynutrition_list)).getExpandableListAdapter().getChildrenCount(slot - 1);
    }

    @Test
    public void aScannedFoodWithATypedQuantityAndATypedFoodReachTheDay() throws Exception {
        Phone.waitFor(() -> ((ExpandableListView) nutrition.findViewById(R.id.mynutrition_list)).getExpandableListAdapter() != null);
        addTo(2);
        // a cancelled scan and an answer to another request change nothing
        nutrition.onActivityResult(0x0000c0de, android.app.Activity.RESULT_CANCELED, null);
        // Still on the search screen after both, proving neither result moved the flow on.
        nutrition.onActivityResult(64206, android.app.Activity.RESULT_OK, new Intent());
        Phone.idle(200);
        assertEquals(1, screen());
        // the scanner app hands back the barcode of the yogurt
        nutrition.onActivityResult(0x0000c0de, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "0041234567891").putExtra("SCAN_RESULT_FORMAT", "UPC_A"));
        Phone.waitFor(() -> screen() == 2);
        assertEquals("Greek yogurt, plain", ((TextView) nutrition.findViewById(R.id.nutrition_item_title)).getText().toString());
        // The plus step raises the item's quantity from 1 to 2.
        nutrition.findViewById(R.id.nutrition_item_plus).performClick();
        assertEquals("2", ((TextView) nutrition.findViewById(R.id.nutrition_item_quantity)).getText().toString());
        // then 3 typed: what is typed is what is stored
        nutrition.findViewById(R.id.user_q_zone).performClick();
        Phone.idle(50);
        // The quantity zone opens a dialog; the latest dialog is that one, holding the edit box.
        EditText box = (EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.change_quantity);
        box.setText("3");
        // Enter confirms the typed value, replacing the 2 with 3.
        box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        // Kept to compare with what the item shows when reopened from the day.
        String shown = ((TextView) nutrition.findViewById(R.id.nutrition_item_quantity)).getText().toString();
        nutrition.findViewById(R.id.nutrition_item_add).performClick();
        Phone.waitFor(() -> backend.server.diary.size() == 1);
        assertEquals(3.0, backend.server.diary.get(0).getDouble("portionquantity"), 0.001);
        // The quantity 3 lives on the diary entry; the food itself keeps a portion quantity of 1.
        assertEquals(1.0, backend.server.foods.get(backend.server.diary.get(0).getInt("food")).getDouble("portionquantity"), 0.001);

        Phone.waitFor(() -> screen() == 0);
        addTo(4);
        nutrition.findViewById(R.id.nutrition_search_manual).performClick();
        assertEquals(5, screen());
        ((EditText) nutrition.findViewById(R.id.nutrition_adhoc_title)).setText("Homemade muffin");
        ((EditText) nutrition.findViewById(R.id.nutrition_adhoc_calories)).setText("250");
        ((EditText) nutrition.findViewById(R.id.nutrition_adhoc_carbs)).setText("30.5");
        ((EditText) nutrition.findViewById(R.id.nutrition_adhoc_sodium)).setText("");
        ((EditText) nutrition.findViewById(R.id.nutrition_adhoc_totalfat)).setText("12");
        nutrition.findViewById(R.id.nutrition_adhoc_save).performClick();
        // The blank sodium makes the save show the error dialog instead of saving.
        assertEquals(nutrition.getString(R.string.nutrition_adhoc_error), org.robolectric.Shadows.shadowOf(
                (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
        ((EditText) nutrition.findViewById(R.id.nutrition_adhoc_sodium)).setText("480");
        nutrition.findViewById(R.id.nutrition_adhoc_save).performClick();
        Phone.waitFor(() -> backend.server.diary.size() == 2);
        JSONObject muffin = backend.server.foods.get(backend.server.diary.get(1).getInt("food"));
        assertEquals("Homemade muffin", muffin.getString("name"));
        // Index 1 of the food's nutrition array holds carbs; getInt truncates, so a stored 30.5
        // passes as 30.
        assertEquals(30, muffin.getJSONArray("nutrition").getJSONObject(1).getInt("value"));
        // Index 2 holds sodium: the typed 480 is stored as 0.48, a thousandth of it.
        assertEquals(0.48, muffin.getJSONArray("nutrition").getJSONObject(2).getDouble("value"), 0.001);

        // The yogurt went to slot 2 and the muffin to slot 4, one row each.
        Phone.waitFor(() -> screen() == 0 && dayCount(2) == 1 && dayCount(4) == 1);
        assertEquals("Greek yogurt, plain", ((TextView) dayRow(2, 0).findViewById(R.id.nutrition_title)).getText().toString());
        // the day's totals: three yogurts (300 kcal, 195 mg sodium) and the muffin (250 kcal, 480 mg)
        View panel = nutrition.findViewById(R.id.nutrition_panel);
        // 550 is 3 x 100 kcal of yogurt plus the muffin's 250.
        assertEquals("550", ((TextView) panel.findViewById(R.id.nutritionbox_1_2)).getText().toString());
        // 675 is 3 x 65 mg of yogurt sodium plus the muffin's 480.
        assertEquals("675", ((TextView) panel.findViewById(R.id.nutritionbox_3_2)).getText().toString());

        // the yogurt reopens at 3, and the muffin, reopened and saved, keeps its sodium
        dayRow(2, 0).performClick();
        Phone.waitFor(() -> screen() == 2);
        assertEquals(shown, ((TextView) nutrition.findViewById(R.id.nutrition_item_quantity)).getText().toString());
        nutrition.findViewById(R.id.titlebar_button_back).performClick();
        Phone.waitFor(() -> screen() == 0);
        dayRow(4, 0).performClick();
        Phone.waitFor(() -> screen() == 2);
        // The item panel turns the stored 0.48 back into 480.
        assertEquals("480", ((TextView) nutrition.findViewById(R.id.nutrition_item_panel).findViewById(R.id.nutritionbox_3_2)).getText().toString());
        nutrition.findViewById(R.id.titlebar_button_save).performClick();
        // Waits until entry 1 points at a food object other than the one read before the save;
        // optInt gives 0 rather than throwing while the entry is read.
        Phone.waitFor(() -> screen() == 0 && backend.server.foods.get(backend.server.diary.get(1).optInt("food")) != muffin);
        JSONObject saved = backend.server.foods.get(backend.server.diary.get(1).getInt("food"));
        assertEquals(0.48, saved.getJSONArray("nutrition").getJSONObject(2).getDouble("value"), 0.001);
    }

    @Test
    public void aFoundFoodIsAddedToTheDayReopenedAndDeleted() throws Exception {
        // Starts from one apple in the breakfast slot.
        aFoundFoodIsAddedToTheDay();
        Phone.waitFor(() -> dayCount(1) == 1);
        dayRow(1, 0).performClick();
        Phone.waitFor(() -> screen() == 2);
        assertEquals("Apple, raw", ((TextView) nutrition.findViewById(R.id.nutrition_item_title)).getText().toString());
        nutrition.findViewById(R.id.titlebar_button_back).performClick();
        Phone.waitFor(() -> screen() == 0);

        View row = dayRow(1, 0);
        // The row from getChildView is built without a parent; the FrameLayout gives it one as the
        // list would.
        new android.widget.FrameLayout(nutrition).addView(row);
        row.performLongClick();
        row.findViewById(R.id.nutrition_delete).performClick();
        // The delete reaches the server first, then the day list drops the row.
        Phone.waitFor(() -> backend.server.diary.isEmpty());
        Phone.waitFor(() -> dayCount(1) == 0);
    }
}
