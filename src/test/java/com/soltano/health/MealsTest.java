/*
 * Robolectric journeys through the nutrition screen for an account that Profiles.openMyNutrition
 * sets up. One test builds a meal from two foods, then renames, logs and deletes it. The other
 * builds, shares and logs a recipe, then opens the day overview and a help page.
 * Nutrition_Activity is one ViewFlipper; screen reads its displayed child, and the tests wait on
 * it because searches and saves answer later. Meals, recipes and diary entries are checked in the
 * server state of the backend rule.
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
        nutrition = Profiles.openMyNutrition("lou@example.org");
    }

    private int screen() {
        return ((ViewFlipper) nutrition.findViewById(R.id.nutrition_flipper)).getDisplayedChild();
    }

    private void drawerRow(int i) {
        ListView rows = (ListView) nutrition.findViewById(R.id.drawer_list);
        // Position i + 1 skips the header; as the waits show, row 2 opens the day, row 3 meals and
        // row 4 recipes.
        rows.performItemClick(rows.getAdapter().getView(i + 1, null, rows), i + 1, i + 1);
        Phone.idle(20);
    }

    /** Searches the food database from the search screen and adds the first hit. */
    private void addFood(String words) {
        EditText field = (EditText) nutrition.findViewById(R.id.nutrition_search_field);
        field.setText(words);
        // The keyboard's search action runs the search. Results arrive later, so the wait is for
        // the adapter to be set and hold at least one row.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) nutrition.findViewById(R.id.nutrition_search_results);
        Phone.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // The first hit opens the food's page, screen 2; its add button puts the food into the
        // meal, recipe or day slot that started the search.
        Phone.waitFor(() -> screen() == 2);
        nutrition.findViewById(R.id.nutrition_item_add).performClick();
    }

    private JSONObject group(String name) throws Exception {
        // Returns the first server group with exactly this name, or null if none has it.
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
        // A new meal opens its title page, screen 7; adding saves the group on the server and
        // shows the meal page, screen 8.
        assertEquals(7, screen());
        ((EditText) nutrition.findViewById(R.id.nutrition_meal_title)).setText("Porridge breakfast");
        nutrition.findViewById(R.id.nutrition_meal_add_button).performClick();
        Phone.waitFor(() -> screen() == 8);
        // The meal's server unid is used to follow it through rename, logging and delete.
        int unid = group("Porridge breakfast").getInt("unid");

        // meal_add leads to the search screen, 1; after each food the meal page returns with one
        // more detail row.
        nutrition.findViewById(R.id.meal_add).performClick();
        Phone.waitFor(() -> screen() == 1);
        addFood("oats");
        Phone.waitFor(() -> screen() == 8 && ((ListView) nutrition.findViewById(R.id.nutrition_meal_details)).getAdapter().getCount() == 1);
        nutrition.findViewById(R.id.meal_add).performClick();
        Phone.waitFor(() -> screen() == 1);
        addFood("banana");
        Phone.waitFor(() -> screen() == 8 && ((ListView) nutrition.findViewById(R.id.nutrition_meal_details)).getAdapter().getCount() == 2);

        // a new title renames the meal
        nutrition.findViewById(R.id.nutrition_meal_detail_title).performClick();
        Phone.idle(50);
        // The title dialog saves when Enter goes down in its field; the server name changes later,
        // hence the wait.
        EditText title = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.change_title);
        title.setText("Oats and banana");
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Phone.waitFor(() -> "Oats and banana".equals(backend.server.groups.get(unid).optString("name")));

        // from the day's search screen, the saved meal is added to lunch
        drawerRow(2);
        Phone.waitFor(() -> screen() == 0);
        android.widget.ExpandableListView day = (android.widget.ExpandableListView) nutrition.findViewById(R.id.mynutrition_list);
        // The add button of group 1 in the day list, built fresh from the adapter, is passed to
        // addFoodHandler to make that slot the target of what is added next.
        nutrition.addFoodHandler(day.getExpandableListAdapter().getGroupView(1, true, null, day).findViewById(R.id.nutrition_add));
        nutrition.findViewById(R.id.nutrition_search_meals).performClick();
        ListView meals = (ListView) nutrition.findViewById(R.id.nutrition_meals_list);
        // one meal, and the list's footer
        Phone.waitFor(() -> screen() == 3 && meals.getAdapter() != null && meals.getAdapter().getCount() == 2);
        meals.getAdapter().getView(0, null, meals).performClick();
        Phone.waitFor(() -> screen() == 8);
        nutrition.findViewById(R.id.meal_item_add).performClick();
        Phone.waitFor(() -> backend.server.diary.size() == 1);
        // The diary entry refers to the meal by its group unid.
        assertEquals(unid, backend.server.diary.get(0).getInt("group"));
        // The day total is read only once the slot lists the entry.
        Phone.waitFor(() -> screen() == 0 && day.getExpandableListAdapter().getChildrenCount(1) == 1);
        // oats (150) and banana (105) make the day's 255 kcal
        assertEquals("255", ((TextView) nutrition.findViewById(R.id.nutrition_panel).findViewById(R.id.nutritionbox_1_2)).getText().toString());

        // held in the meals list, the meal shows its delete button, and goes
        drawerRow(3);
        // getChildCount counts laid-out rows, so this wait also covers layout; the two rows are
        // the meal and the footer.
        Phone.waitFor(() -> screen() == 3 && meals.getChildCount() == 2);
        View meal = meals.getChildAt(0);
        // Holding the row shows its delete button; deleting removes the group on the server and
        // leaves only the footer.
        Phone.hold(meal);
        assertEquals(View.VISIBLE, meal.findViewById(R.id.meal_delete).getVisibility());
        meal.findViewById(R.id.meal_delete).performClick();
        Phone.waitFor(() -> !backend.server.groups.containsKey(unid));
        Phone.waitFor(() -> meals.getAdapter().getCount() == 1);
    }

    @Test
    public void aRecipeIsSharedWithTheCommunityAndTheOverviewAndHelpShow() throws Exception {
        drawerRow(4);
        Phone.waitFor(() -> screen() == 6);
        nutrition.findViewById(R.id.titlebar_button_new).performClick();
        // A new recipe opens its title page, screen 9, then its detail page, screen 10, once
        // saved.
        assertEquals(9, screen());
        ((EditText) nutrition.findViewById(R.id.nutrition_recipe_title)).setText("Salmon and rice");
        nutrition.findViewById(R.id.nutrition_recipe_add_button).performClick();
        Phone.waitFor(() -> screen() == 10);
        // The server's JSONObject for the recipe is kept; later saves change this same object, so
        // the waits below poll it.
        JSONObject recipe = group("Salmon and rice");
        nutrition.findViewById(R.id.recipe_add).performClick();
        Phone.waitFor(() -> screen() == 1);
        addFood("salmon");
        Phone.waitFor(() -> screen() == 10 && ((ListView) nutrition.findViewById(R.id.nutrition_recipe_details)).getAdapter().getCount() == 1);
        nutrition.findViewById(R.id.recipe_add).performClick();
        Phone.waitFor(() -> screen() == 1);
        addFood("brown rice");
        Phone.waitFor(() -> screen() == 10 && ((ListView) nutrition.findViewById(R.id.nutrition_recipe_details)).getAdapter().getCount() == 2);

        // it serves two, has notes and is shared
        nutrition.findViewById(R.id.recipe_item_plus).performClick();
        // One press of plus sets the servings to 2.
        assertEquals("2", ((TextView) nutrition.findViewById(R.id.recipe_item_quantity)).getText().toString());
        // Turning the notes switch on, then pressing the notes button, opens the notes page,
        // screen 11.
        nutrition.findViewById(R.id.nutrition_recipe_notesswitch_panel).performClick();
        nutrition.findViewById(R.id.recipe_add_notes).performClick();
        assertEquals(11, screen());
        ((EditText) nutrition.findViewById(R.id.nutrition_recipe_notes)).setText("Bake the salmon for 12 minutes.");
        nutrition.findViewById(R.id.titlebar_button_save).performClick();
        // Saving shares the recipe: the server copy gets status 1, two servings and the notes.
        Phone.waitFor(() -> recipe.optInt("status") == 1 && recipe.optInt("servingquantity") == 2);
        assertEquals("Bake the salmon for 12 minutes.", recipe.optString("notes"));

        drawerRow(4);
        Phone.waitFor(() -> screen() == 6);
        nutrition.findViewById(R.id.nutrition_recipes_community).performClick();
        ListView list = (ListView) nutrition.findViewById(R.id.nutrition_recipes_list);
        // The community list has two rows, the first being this recipe.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Salmon and rice", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.meal_title)).getText().toString());

        // one portion of it goes into dinner, from the day's search screen
        drawerRow(2);
        Phone.waitFor(() -> screen() == 0);
        android.widget.ExpandableListView day = (android.widget.ExpandableListView) nutrition.findViewById(R.id.mynutrition_list);
        // Group 2 of the day list is the target slot this time.
        nutrition.addFoodHandler(day.getExpandableListAdapter().getGroupView(2, true, null, day).findViewById(R.id.nutrition_add));
        nutrition.findViewById(R.id.nutrition_search_recipes).performClick();
        ListView mine = (ListView) nutrition.findViewById(R.id.nutrition_recipes_list);
        // Searching recipes shows the recipe list, screen 6, with two rows.
        Phone.waitFor(() -> screen() == 6 && mine.getAdapter() != null && mine.getAdapter().getCount() == 2);
        mine.getAdapter().getView(0, null, mine).performClick();
        Phone.waitFor(() -> screen() == 10);
        nutrition.findViewById(R.id.recipe_item_add).performClick();
        Phone.waitFor(() -> backend.server.diary.size() == 1);
        // The day total is read only once the slot lists the entry.
        Phone.waitFor(() -> screen() == 0 && day.getExpandableListAdapter().getChildrenCount(2) == 1);
        // salmon (175) and rice (215) for two: one portion is 195 kcal
        assertEquals("195", ((TextView) nutrition.findViewById(R.id.nutrition_panel).findViewById(R.id.nutritionbox_1_2)).getText().toString());

        // reopened from the day list, its panel shows the portion logged
        day.getExpandableListAdapter().getChildView(2, 0, false, null, day).performClick();
        Phone.waitFor(() -> screen() == 10);
        // The recipe page's own panel shows the logged portion, 195, not the whole recipe's 390.
        assertEquals("195", ((TextView) nutrition.findViewById(R.id.nutrition_recipe_detail_panel).findViewById(R.id.nutritionbox_1_2)).getText().toString());
        nutrition.findViewById(R.id.titlebar_button_back).performClick();
        Phone.waitFor(() -> screen() == 0);

        // the overview of today, and the help on calories
        nutrition.findViewById(R.id.titlebar_button_overview).performClick();
        // The overview, screen 4, totals the day; its value fills in later, hence the wait.
        Phone.waitFor(() -> screen() == 4 && ((TextView) nutrition.findViewById(R.id.nutrition_overview_panel)
                .findViewById(R.id.nutritionbox_1_2)).getText().toString().equals("195"));
        // Tapping the calories box opens help, whose own flipper moves to child 1 with the
        // Calories title.
        nutrition.findViewById(R.id.nutrition_overview_panel).findViewById(R.id.nutritionbox_1).performClick();
        ViewFlipper help = (ViewFlipper) nutrition.findViewById(R.id.nutrition_help_flipper);
        Phone.waitFor(() -> help.getDisplayedChild() == 1);
        assertEquals("Calories", ((TextView) nutrition.findViewById(R.id.nutrition_help_title)).getText().toString());
    }
}
