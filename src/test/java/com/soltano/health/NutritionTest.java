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
        MainActivity main = Phone.start(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.splash_screen).performClick();
        Information_Activity info = (Information_Activity) Phone.follow(main);
        register(info, "kim@example.org", "Kim", "Lowe", 1981);
        ListView rows = (ListView) info.findViewById(R.id.drawer_list);
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        nutrition = (Nutrition_Activity) Phone.follow(info);
    }

    private int screen() {
        return ((ViewFlipper) nutrition.findViewById(R.id.nutrition_flipper)).getDisplayedChild();
    }

    /** The "+" of a meal slot's header (1 breakfast .. 4 snacks), tapped. */
    private void addTo(int slot) {
        ExpandableListView day = (ExpandableListView) nutrition.findViewById(R.id.mynutrition_list);
        View header = day.getExpandableListAdapter().getGroupView(slot - 1, true, null, day);
        nutrition.addFoodHandler(header.findViewById(R.id.nutrition_add));
        Phone.idle(20);
        assertEquals(1, screen());
    }

    private void search(String words) {
        EditText field = (EditText) nutrition.findViewById(R.id.nutrition_search_field);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aFoundFoodIsAddedToTheDay() throws Exception {
        Phone.waitFor(() -> ((ExpandableListView) nutrition.findViewById(R.id.mynutrition_list)).getExpandableListAdapter() != null);
        addTo(1);
        search("apple");
        ListView results = (ListView) nutrition.findViewById(R.id.nutrition_search_results);
        Phone.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        View hit = results.getAdapter().getView(0, null, results);
        assertEquals("Apple, raw", ((TextView) hit.findViewById(R.id.title)).getText().toString());
        results.performItemClick(hit, 0, 0);
        Phone.waitFor(() -> screen() == 2);
        assertEquals("Apple, raw", ((TextView) nutrition.findViewById(R.id.nutrition_item_title)).getText().toString());
        nutrition.findViewById(R.id.nutrition_item_add).performClick();
        Phone.waitFor(() -> backend.server.diary.size() == 1);
        Phone.waitFor(() -> screen() == 0);
        JSONObject entry = backend.server.diary.get(0);
        assertEquals(1, entry.getInt("mealtype"));
        assertEquals("Apple, raw", backend.server.foods.get(entry.getInt("food")).getString("name"));
    }
}
