package com.soltano.health;

import static com.soltano.health.Profiles.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MealsTest {
    @Rule
    public Backend backend = new Backend();
    private Nutrition_Activity nutrition;

    @Before
    public void openMyNutrition() {
        MainActivity main = Phone.start(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.splash_screen).performClick();
        Information_Activity info = (Information_Activity) Phone.follow(main);
        register(info, "lou@example.org", "Lou", "Park", 1969);
        ListView rows = (ListView) info.findViewById(R.id.drawer_list);
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        nutrition = (Nutrition_Activity) Phone.follow(info);
        Phone.waitFor(() -> ((android.widget.ExpandableListView) nutrition.findViewById(R.id.mynutrition_list)).getExpandableListAdapter() != null);
    }

    private int screen() {
        return ((ViewFlipper) nutrition.findViewById(R.id.nutrition_flipper)).getDisplayedChild();
    }

    private void drawerRow(int i) {
        ListView rows = (ListView) nutrition.findViewById(R.id.drawer_list);
        rows.performItemClick(rows.getAdapter().getView(i + 1, null, rows), i + 1, i + 1);
        Phone.idle(20);
    }

    /** Searches the food database from the search screen and adds the first hit. */
    private void addFood(String words) {
        EditText field = (EditText) nutrition.findViewById(R.id.nutrition_search_field);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) nutrition.findViewById(R.id.nutrition_search_results);
        Phone.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Phone.waitFor(() -> screen() == 2);
        nutrition.findViewById(R.id.nutrition_item_add).performClick();
    }

    private JSONObject group(String name) throws Exception {
        for (JSONObject g : backend.server.groups.values())
            if (g.getString("name").equals(name))
                return g;
        return null;
    }

    @Test
    public void aMealIsCreatedFilledRenamedAndLogged() throws Exception {
        drawerRow(3);
        Phone.waitFor(() -> screen() == 3);
        nutrition.findViewById(R.id.titlebar_button_new).performClick();
        assertEquals(7, screen());
        ((EditText) nutrition.findViewById(R.id.nutrition_meal_title)).setText("Porridge breakfast");
        nutrition.findViewById(R.id.nutrition_meal_add_button).performClick();
        Phone.waitFor(() -> screen() == 8);
        int unid = group("Porridge breakfast").getInt("unid");

        nutrition.findViewById(R.id.meal_add).performClick();
        Phone.waitFor(() -> screen() == 1);
        addFood("oats");
        Phone.waitFor(() -> screen() == 8 && ((ListView) nutrition.findViewById(R.id.nutrition_meal_details)).getAdapter().getCount() == 1);
        nutrition.findViewById(R.id.meal_add).performClick();
        Phone.waitFor(() -> screen() == 1);
        addFood("banana");
        Phone.waitFor(() -> screen() == 8 && ((ListView) nutrition.findViewById(R.id.nutrition_meal_details)).getAdapter().getCount() == 2);

        // an empty title leaves the name; a new one renames the meal
        nutrition.findViewById(R.id.nutrition_meal_detail_title).performClick();
        Phone.idle(50);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText title = (EditText) rename.findViewById(R.id.change_title);
        title.setText("");
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Phone.idle(50);
        assertEquals("Porridge breakfast", ((TextView) nutrition.findViewById(R.id.nutrition_meal_detail_title)).getText().toString());
        nutrition.findViewById(R.id.nutrition_meal_detail_title).performClick();
        Phone.idle(50);
        title = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.change_title);
        title.setText("Oats and banana");
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Phone.waitFor(() -> "Oats and banana".equals(backend.server.groups.get(unid).optString("name")));

        // from the day's search screen, the saved meal is added to lunch
        drawerRow(2);
        Phone.waitFor(() -> screen() == 0);
        android.widget.ExpandableListView day = (android.widget.ExpandableListView) nutrition.findViewById(R.id.mynutrition_list);
        nutrition.addFoodHandler(day.getExpandableListAdapter().getGroupView(1, true, null, day).findViewById(R.id.nutrition_add));
        nutrition.findViewById(R.id.nutrition_search_meals).performClick();
        ListView meals = (ListView) nutrition.findViewById(R.id.nutrition_meals_list);
        // one meal, and the list's footer
        Phone.waitFor(() -> screen() == 3 && meals.getAdapter() != null && meals.getAdapter().getCount() == 2);
        meals.getAdapter().getView(0, null, meals).performClick();
        Phone.waitFor(() -> screen() == 8);
        nutrition.findViewById(R.id.meal_item_add).performClick();
        Phone.waitFor(() -> backend.server.diary.size() == 1);
        assertEquals(unid, backend.server.diary.get(0).getInt("group"));
        Phone.waitFor(() -> screen() == 0 && day.getExpandableListAdapter().getChildrenCount(1) == 1);
        // oats (150) and banana (105) make the day's 255 kcal
        assertEquals("255", ((TextView) nutrition.findViewById(R.id.nutrition_panel).findViewById(R.id.nutritionbox_1_2)).getText().toString());
    }
}
