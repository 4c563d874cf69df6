/*
 * Runs the nutrition screen: a day log of foods in four meal slots, a Nutritionix food search with
 * barcode scanning and manual entry, the user's saved meals and recipes plus community recipes, a
 * totals overview against daily targets, and help pages. All screens are children of one
 * ViewFlipper. depth tracks the child shown, and _handleBackCommon picks the previous screen from
 * the mode fields (_addMode, _editMode, _fromMeals, _fromRecipes, _fromNutrition, _recipeType)
 * that the chosen entry point sets. Data requests are JSON interface objects run with one of the
 * listener fields, so most screen changes happen in those listeners when replies arrive.
 * currentItem and currentGroup carry the food and the meal or recipe in view between the lists,
 * the quantity controls, the save buttons and those listeners.
 */
package com.soltano.health;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Builds on AADEBaseClass for the titlebar buttons (back, saveButton, closeButton, cancel,
 * profileSave), the showButtons and hideButtons helpers, the flipper moves pushIn, flipUp,
 * closeDown and backupView, login and the side menu.
 */
public class Nutrition_Activity extends AADEBaseClass {

	private EditText searchBox;
	private LinearLayout nutritionSpinner;
	private ListView Nutritionix_searchResults;
	private Nutritionix_SearchResultsIndexAdapter NutritionixSearchAdapter;
	/**
	 * Hits shown by NutritionixSearchAdapter. _searchNutritionix and _clearNutritionix empty this
	 * list in place, and the search listener replaces it only with a non-empty reply.
	 */
	private ArrayList<Nutritionix_ResultList> NutritionixSearchResults;
	/**
	 * Day totals panel, filled by mnl after each day load; its help callback opens help pages
	 * through _showHelp.
	 */
	private Nutrition_Panel nutritionPanel;
	/**
	 * Totals panel of the overview screen, filled by overviewListener for the chosen interval and
	 * meal type.
	 */
	private Nutrition_Panel nutritionOverviewPanel;
	private ExpandableListView mynutrition_list;
	private Nutrition_MyIndexAdapter nutritionViewAdapter;
	/**
	 * Titles of the four meal-type groups in breakfast, lunch, dinner, snacks order; group
	 * positions 0 to 3 follow this order.
	 */
	private ArrayList<String> mealTypes;
	/**
	 * Day entries per meal type, replaced by mnl on each day load under the fixed keys Breakfast,
	 * Lunch, Dinner and Snacks.
	 */
	HashMap<String, ArrayList<Nutrition_FoodListItem>> mealTypeChildren;
	private TextView titlebarTitle;
	private Button next;
	private Button prev;
	private Button today;
	private RadioGroup recipeType;
	private Button adHocAdd;
	private EditText adhoc_t;
	private EditText adhoc_car;
	private EditText adhoc_ca;
	private EditText adhoc_so;
	private EditText adhoc_tf;
	private ListView nutrition_details;
	private ArrayList<Nutrition_NutrientListItem> itemDetails;
	private Nutrition_FoodDetailAdapter nutritionDetailAdapter;
	private Button minus;
	private Button plus;
	private Button recipeMinus;
	private Button recipePlus;
	private Button add;
	private ViewFlipper mainView;
	/**
	 * True after the meals or recipes list was opened through an intent extra or
	 * withinActivitySwitch; back from those two lists then goes straight to the day view and
	 * clears the flag.
	 */
	private boolean fromIntent = false;
	/**
	 * 1 while a food is picked to go inside currentGroup instead of onto the day.
	 * _addFoodToDatabase, addFoodResponder, mealGroupResponder and the back handling branch on it,
	 * and the meals and recipes icons ignore taps while it is 1.
	 */
	private int _addMode = 0;
	/**
	 * Set to 1 by addFoodHandler and _searchNutritionix, and to 0 when an existing entry or group
	 * item is opened. _showFood shows the add button only when it is above 0, and back uses it to
	 * choose between the search and the lists.
	 */
	private int _editMode = 0;
	/**
	 * 1 while the flow is inside a recipe; with _fromMeals it chooses titles, visible buttons and
	 * where back returns. _showMeal clears this flag and _showRecipe clears _fromMeals, so after
	 * either runs at most one of the two is set.
	 */
	private int _fromRecipes = 0;
	/**
	 * 1 while the flow is inside a meal; set when a meal is opened or a food is added to one, and
	 * cleared after saving or on back to the day view.
	 */
	private int _fromMeals = 0;
	private int _addToNutrition = 0;
	/**
	 * 1 when the meal, recipe or food was reached from the day log or is being picked to add to
	 * it. Such groups are shown read-only, and saving sends the adjusted day entry through
	 * groupAdjustReturnResponder instead of changing the stored group.
	 */
	private int _fromNutrition = 0;
	/**
	 * Portion count of a meal or recipe entry tapped on the day, parsed from the row's text;
	 * _showRecipe scales the recipe by the entry's portions and sets its quantity from it when
	 * positive.
	 */
	private int _recipe_multiplier = 0;
	/**
	 * Meal slot for new day entries: 1 breakfast, 2 lunch, 3 dinner, 4 snacks, matching the titles
	 * in _addFoodHandler and the buckets in mnl. It comes from the tapped view's tag or from the
	 * row opened on the day.
	 */
	private int mealType = 0;
	private ArrayList<Nutrition_GroupListItem> mealList;
	private Nutrition_MealsAdapter mealsAdapter;
	private ArrayList<Nutrition_GroupListItem> recipeList;
	private ArrayList<Nutrition_FoodListItem> mealListDetail;
	private ArrayList<Nutrition_FoodListItem> recipeListDetail;
	private ListView nutrition_meals;
	private ListView nutrition_meal_details;
	private ListView nutrition_recipe_details;
	private ListView nutrition_recipes;
	private Button madd;
	private Button radd;
	private ImageView newMeal;
	private Nutrition_MealDetailAdapter mealDetailAdapter;
	private Nutrition_RecipeDetailAdapter recipeDetailAdapter;
	private Recipes_EndlessScrollListener resl;
	/**
	 * Food on screen or being saved. When it is a saved day entry, _showFood and getFoodResponder
	 * copy its id, unid and multiplier onto the freshly fetched food so that saving updates the
	 * entry; paths that start a new food set it to null first.
	 */
	private Nutrition_FoodListItem currentItem;
	/**
	 * Meal or recipe in view. Its id becomes the nutrition group of foods added inside it, and
	 * rename, notes and share-switch edits are made on it before it is saved, so add mode and
	 * those handlers need it non-null.
	 */
	private Nutrition_GroupListItem currentGroup;
	private Button newButton;
	private Nutrition_RecipesAdapter recipesAdapter;
	/**
	 * Child index of mainView last moved to, as returned by pushIn, flipUp, closeDown and
	 * backupView. Comparing against it keeps a screen from being pushed twice, and the save button
	 * reads it to pick what to save.
	 */
	private int depth = 0;
	public int SCANNER_REQUEST_CODE = 123;
	private LinearLayout qAdjust;
	private LinearLayout rqAdjust;
	private ViewFlipper helpFlipper;
	private TextView helpTitle;
	private WebView helpBody;
	private Date date;
	private Calendar cal;
	private Button overview;
	private RadioGroup overviewDate;
	/**
	 * 0 day, 1 week, 2 month, set from the overview's time radio group and sent with each totals
	 * request.
	 */
	private int overviewTimeInterval = 0;
	private RadioGroup overviewMealtype;
	/**
	 * 0 for all meals, then 1 to 4 for breakfast, lunch, dinner and snacks as in mealType, sent
	 * with each totals request.
	 */
	private int overviewMealType = 0;
	private WebView nutritionOverviewText;
	private DialogFragment changeTitleFragment;
	private DialogFragment changeQuantityFragment;
	private TextView tapNotes;
	private ImageView tapNotesImg;
	private EditText recipeTitleEditor;
	private LinearLayout userQClick;
	private EditText itemQuantityEditor;
	/**
	 * 0 for the user's own recipes, 1 for community recipes. It is sent with each recipe list
	 * request, and community recipes open read-only with no new, save or delete controls.
	 */
	private int _recipeType = 0;
	private TextView editRecipeTitle;
	private TextView editMealTitle;
	/**
	 * Which title the rename dialog edits: 0 for the recipe title, 1 for the meal title, read by
	 * changeTitle.
	 */
	private int editRecipeMeal = 0;

	static final int MIN_DISTANCE = 100;

	/**
	 * Formats the log date for save requests as the date followed by a literal midnight time and
	 * Z, so the time of day held in date is never sent.
	 */
	private DateFormat df = new SimpleDateFormat("yyy-MM-dd'T'00:00:00'Z'");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout goes into the base class's content frame, so the base titlebar, drawer and
		// buttons stay around it. Passing the frame with attachToRoot false gives the view the
		// frame's layout params, and addView then attaches it.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View informationView = inflater.inflate(R.layout.activity_nutrition,
				frameLayout, false);
		frameLayout.addView(informationView);

		AADEUtil.putLastActivity("Nutrition");

		changeTitlebar(getString(R.string.titlebar_title_nutrition));

		nutritionPanel = (Nutrition_Panel) findViewById(R.id.nutrition_panel);
		nutritionPanel.setCallback(new Nutrition_Panel.helpCallback() {
			@Override
			public void helpClicked(String p) {
				_showHelp(p);
			}
		});
		searchBox = (EditText) findViewById(R.id.nutrition_search_field);
		
		// These must be in place before _myNutritionSetup builds its adapter from the list, in
		// breakfast, lunch, dinner, snacks order to match meal slots 1 to 4.
		mealTypes = new ArrayList<String>();
		mealTypeChildren = new HashMap<String, ArrayList<Nutrition_FoodListItem>>();

		mealTypes.add(getResources().getString(R.string.nutrition_breakfast));
		mealTypes.add(getResources().getString(R.string.nutrition_lunch));
		mealTypes.add(getResources().getString(R.string.nutrition_dinner));
		mealTypes.add(getResources().getString(R.string.nutrition_snacks));


		// Expandable list setup
		_myNutritionSetup();

		// Overview list setup
		_overviewSetup();

		recipeType = (RadioGroup) findViewById(R.id.nutrition_recipes_type);

		recipeType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// checkedId is the RadioButton selected
						switch (checkedId) {
						case R.id.nutrition_recipes_justmine:
							_recipeType = 0;
							break;
						case R.id.nutrition_recipes_community:
							_recipeType = 1;
							break;
						}
						// Inside a recipe flow the meal and recipe icons stay dimmed; otherwise
						// they are restored before the list reloads for the new type.
						if (_fromRecipes == 1) {
							_disableMealRecipe(true);
						} else {
							_disableMealRecipe(false);
						}
						_showRecipes();
					}
				});

		// Nutritionix Search Code

		NutritionixSearchResults = new ArrayList<Nutritionix_ResultList>();
		// The adapter is given the list object created here; _searchNutritionix and
		// _clearNutritionix pass the list back through update after changing it.
		NutritionixSearchAdapter = new Nutritionix_SearchResultsIndexAdapter(
				this, NutritionixSearchResults);

		Nutritionix_searchResults = (ListView) findViewById(R.id.nutrition_search_results);

		Nutritionix_searchResults.setFastScrollEnabled(true);
		Nutritionix_searchResults.setAdapter(NutritionixSearchAdapter);
		Nutritionix_searchResults.setDivider(null);
		Nutritionix_searchResults
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> av, View view,
							int pos, long id) {
						_hideKeyboard(view);
						// Each row's tag holds the hit's Nutritionix id. The item is fetched, and
						// NutritionixResultListener shows it through _showFood.
						_showNutritionix(view.getTag().toString());
					}
				});

		nutritionSpinner = (LinearLayout) findViewById(R.id.nutrition_loading_spinner);

		mainView = (ViewFlipper) findViewById(R.id.nutrition_flipper);
		
		mealList = new ArrayList<Nutrition_GroupListItem>();
		nutrition_meals = (ListView) findViewById(R.id.nutrition_meals_list);

		mealsAdapter = new Nutrition_MealsAdapter(this, mealList);
		
		mealsAdapter.setCallback(new Nutrition_MealsAdapter.mealsCallback() {
			// Deleting sends the meal's id from the row. The reply is a meal list that
			// mealGroupsResponder redraws, including the empty-list prompt when the last meal is
			// gone.
			@Override
			public void deletePressed(String p) {
				// delete pressed - Id = p
				new Nutrition_JSONInterface(Nutrition_Activity.this, mealGroupsResponder, Integer.parseInt(p), 0, 0).execute();
			}

			@Override
			public void showPressed(String p) {
				// Opening a meal marks the flow as inside a meal. If the list was reached from the
				// day log, the meal's own add and delete controls are hidden, so the meal can only
				// be picked, not changed.
				_fromMeals = 1;
				if (_fromNutrition == 1) {
					_disableGroupInsideAdder(true);
				} else {
					_disableGroupInsideAdder(false);
				}
				// The meal arrives in mealGroupResponder, which shows it with _showMeal.
				new Nutrition_JSONInterface(Nutrition_Activity.this, mealGroupResponder, Integer.parseInt(p)).execute();
			}
		});

		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mealsFooter = inflate.inflate(R.layout.list_nutrition_meal_footer,
				null, false);
		// The footer is added before setAdapter, because on older platform releases ListView
		// throws if a header or footer is added after an adapter is set.
		nutrition_meals.addFooterView(mealsFooter);

		nutrition_meals.setFastScrollEnabled(true);
		nutrition_meals.setAdapter(mealsAdapter);
		nutrition_meals.setDivider(null);
		
		recipeList = new ArrayList<Nutrition_GroupListItem>();
		nutrition_recipes = (ListView) findViewById(R.id.nutrition_recipes_list);

		recipesAdapter = new Nutrition_RecipesAdapter(this, recipeList);
		
		recipesAdapter.setCallback(new Nutrition_RecipesAdapter.recipesCallback() {
			// Deleting a recipe works as for meals, and recipeGroupsResponder redraws the recipe
			// list from the reply.
			@Override
			public void deletePressed(String p) {
				// delete pressed - Id = p
				new Nutrition_JSONInterface(Nutrition_Activity.this, recipeGroupsResponder, Integer.parseInt(p), 1, 0).execute();
			}

			@Override
			public void showPressed(String p) {
				// Opening a recipe marks the flow as inside a recipe. The reply goes to
				// recipeGroupResponder, which shows it with _showRecipe.
				_fromRecipes = 1;
				if (_fromNutrition == 1) {
					_disableGroupInsideAdder(true);
				} else {
					_disableGroupInsideAdder(false);
				}
				new Nutrition_JSONInterface(Nutrition_Activity.this, recipeGroupResponder, Integer.parseInt(p)).execute();
			}
		});

		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View recipesFooter = inflate.inflate(
				R.layout.list_nutrition_recipe_footer, null, false);
		nutrition_recipes.addFooterView(recipesFooter);

		nutrition_recipes.setFastScrollEnabled(true);
		nutrition_recipes.setAdapter(recipesAdapter);
		nutrition_recipes.setDivider(null);
		
		mealListDetail = new ArrayList<Nutrition_FoodListItem>();
		nutrition_meal_details = (ListView) findViewById(R.id.nutrition_meal_details);

		mealDetailAdapter = new Nutrition_MealDetailAdapter(this, mealListDetail);
		
		mealDetailAdapter.setCallback(new Nutrition_MealDetailAdapter.mealDetailsCallback() {
			// Removing a food from the meal sends currentGroup with the food's id; the updated
			// meal comes back to mealGroupResponder and is redrawn.
			@Override
			public void deletePressed(String p) {
				// delete pressed - Id = p
				new Nutrition_JSONInterface(Nutrition_Activity.this, mealGroupResponder, currentGroup, Integer.parseInt(p)).execute();
			}

			// Viewing a food inside a meal counts as add mode with the meal and recipe icons
			// dimmed, so back from the food returns to the meal. The row's item becomes
			// currentItem, and getFoodResponder then copies its id, unid and multiplier onto the
			// fetched food.
			@Override
			public void showPressed(String p, Nutrition_FoodListItem n) {
				// show pressed - ID = p
				_editMode = 0;
				_addMode = 1;
				_disableMealRecipe(true);
				if (n != null) {
					currentItem = n;
				}
				new Nutrition_JSONInterface(Nutrition_Activity.this, getFoodResponder, Integer.parseInt(p)).execute();
			}
		});

		nutrition_meal_details.setFastScrollEnabled(true);
		nutrition_meal_details.setAdapter(mealDetailAdapter);
		nutrition_meal_details.setDivider(null);
		
		recipeListDetail = new ArrayList<Nutrition_FoodListItem>();
		nutrition_recipe_details = (ListView) findViewById(R.id.nutrition_recipe_details);

		recipeDetailAdapter = new Nutrition_RecipeDetailAdapter(this, recipeListDetail);
		
		recipeDetailAdapter.setCallback(new Nutrition_RecipeDetailAdapter.recipeDetailsCallback() {
			// Removing a food from a recipe works as for meals, but the updated recipe goes to
			// recipeGroupResponder.
			@Override
			public void deletePressed(String p) {
				// delete pressed - Id = p
				new Nutrition_JSONInterface(Nutrition_Activity.this, recipeGroupResponder, currentGroup, Integer.parseInt(p)).execute();
			}

			// Unlike the meal version, currentItem is left as it was before the food is fetched.
			@Override
			public void showPressed(String p) {
				// show pressed - ID = p
				_editMode = 0;
				_addMode = 1;
				_disableMealRecipe(true);
				new Nutrition_JSONInterface(Nutrition_Activity.this, getFoodResponder, Integer.parseInt(p)).execute();
			}
		});

		nutrition_recipe_details.setFastScrollEnabled(true);
		nutrition_recipe_details.setAdapter(recipeDetailAdapter);
		nutrition_recipe_details.setDivider(null);
		
		nutrition_recipes.setOnScrollListener(resl);

		titlebarTitle = (TextView) findViewById(R.id.titlebar_title);
		titlebarTitle.setText(getString(R.string.titlebar_title_nutrition));

		next = (Button) findViewById(R.id.nutrition_next_day);
		prev = (Button) findViewById(R.id.nutrition_prev_day);
		today = (Button) findViewById(R.id.nutrition_today);

		// Next and previous move date by one day and reload the day; today first resets cal and
		// date to the current moment and then reloads.
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_adjustDate(1);
			}
		});
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_adjustDate(-1);
			}
		});
		today.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cal = new GregorianCalendar();
				date = cal.getTime();
				_adjustDate(0);
			}
		});
		adHocAdd = (Button) findViewById(R.id.nutrition_adhoc_save);
		adHocAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_adHocSave();
			}
		});
		adhoc_t = (EditText) findViewById(R.id.nutrition_adhoc_title);

		adhoc_car = (EditText) findViewById(R.id.nutrition_adhoc_carbs);
		adhoc_ca = (EditText) findViewById(R.id.nutrition_adhoc_calories);
		// Each watcher shows the typed amount as a percentage of a profile figure while typing:
		// calories against the profile calories, sodium against the profile sodium and total fat
		// against the profile saturated-fat value. For example, 500 typed against 2000 shows 25%
		// RDA.
		TextWatcher adhoc_cal_watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				_adHocCalcRDA(s.toString(),
						AADEHealth.myProfile.getCalories(),
						R.id.nutrition_adhoc_cal_rda);
			}
		};
		adhoc_ca.addTextChangedListener(adhoc_cal_watcher);

		adhoc_so = (EditText) findViewById(R.id.nutrition_adhoc_sodium);
		TextWatcher adhoc_so_watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				_adHocCalcRDA(s.toString(),
						(float) AADEHealth.myProfile.getSodium(),
						R.id.nutrition_adhoc_sod_rda);
			}
		};
		adhoc_so.addTextChangedListener(adhoc_so_watcher);

		adhoc_tf = (EditText) findViewById(R.id.nutrition_adhoc_totalfat);
		TextWatcher adhoc_tf_watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				_adHocCalcRDA(s.toString(),
						AADEHealth.myProfile.getSatFat(),
						R.id.nutrition_adhoc_fat_rda);
			}
		};
		adhoc_tf.addTextChangedListener(adhoc_tf_watcher);

		nutrition_details = (ListView) findViewById(R.id.nutrition_item_detail);

		itemDetails = new ArrayList<Nutrition_NutrientListItem>();
		// The header holds the single-serving line that _showFood fills. Like the footers, it is
		// added before setAdapter.
		nutritionDetailAdapter = new Nutrition_FoodDetailAdapter(this,
				itemDetails);
		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View nutritionDetailHeader = inflate.inflate(
				R.layout.list_nutrient_item_header, null, false);
		nutrition_details.addHeaderView(nutritionDetailHeader);

		nutrition_details.setFastScrollEnabled(true);
		nutrition_details.setAdapter(nutritionDetailAdapter);
		nutrition_details.setDivider(null);

		ImageView scanButton = (ImageView) findViewById(R.id.nutrition_search_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// IntentIntegrator starts the ZXing barcode scanner, and the result returns
				// through onActivityResult.
				IntentIntegrator zxingIntegrator = new IntentIntegrator(
						Nutrition_Activity.this);
				zxingIntegrator.initiateScan();
			}
		});
		
		ImageView adhocButton = (ImageView) findViewById(R.id.nutrition_search_manual);
		adhocButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_adHoc();
			}
		});

		ImageView mealsButton = (ImageView) findViewById(R.id.nutrition_search_meals);
		mealsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while a food is being picked for a meal or recipe, so a meal cannot be
				// added inside one. Otherwise the meals list opens for picking, with add buttons
				// shown and deletion off. _fromNutrition is set after _showMyMeals, so that
				// method's new-button check sees the earlier value, while the list reply sees 1.
				if (_addMode != 1) {
					currentGroup = null;
					currentItem = null;
					_disableMealAdder(false);
					_showMyMeals();
					_fromNutrition = 1;
				}
			}
		});

		ImageView recipesButton = (ImageView) findViewById(R.id.nutrition_search_recipes);
		recipesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the meals icon but for the recipe list; currentGroup and currentItem are
				// cleared after the request is sent, before its reply can arrive.
				if (_addMode != 1) {
					_disableMealAdder(false);
					_showRecipes();
					currentGroup = null;
					currentItem = null;
					_fromNutrition = 1;
				}
			}
		});

		minus = (Button) findViewById(R.id.nutrition_item_minus);

		plus = (Button) findViewById(R.id.nutrition_item_plus);
		// Plus and minus pass 1 and -1 to _changeQuantity(float), which ignores them while the
		// food's multiplier is not positive.
		plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_changeQuantity(1);
			}
		});

		minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_changeQuantity(-1);
			}
		});

		recipeMinus = (Button) findViewById(R.id.recipe_item_minus);
		recipePlus = (Button) findViewById(R.id.recipe_item_plus);

		// For recipes, a step changes servings when the recipe came from the day log and portions
		// otherwise; see _changeRecipeQuantity.
		recipePlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_changeRecipeQuantity(1);
			}
		});

		recipeMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_changeRecipeQuantity(-1);
			}
		});

		add = (Button) findViewById(R.id.nutrition_item_add);
		// Adds currentItem to the day, or into currentGroup when add mode is on.
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_addFoodToDatabase();
			}
		});

		madd = (Button) findViewById(R.id.meal_item_add);
		// The meal and recipe add buttons both add the whole currentGroup to the day in slot
		// mealType through _addGroupToDatabase.
		madd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_addGroupToDatabase();
			}
		});

		radd = (Button) findViewById(R.id.recipe_item_add);
		radd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_addGroupToDatabase();
			}
		});

		// "NO MY STATS" goes to profile screen
		TextView nsmp = (TextView) findViewById(R.id.overview_profile);
		// The whole text becomes one link that opens the profile screen.
		SpannableString ss = new SpannableString(getResources().getString(
				R.string.nutrition_overview_myprofile_link));

		setSpanOnLink(ss, getResources().getString(
				R.string.nutrition_overview_myprofile_link), new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				showMyProfile();
			}
		});
		nsmp.setText(ss);
		nsmp.setMovementMethod(LinkMovementMethod.getInstance());
		helpTitle = (TextView) findViewById(R.id.nutrition_help_title);
		helpBody = (WebView) findViewById(R.id.nutrition_help_body);
		newButton = (Button) findViewById(R.id.titlebar_button_new);
		helpFlipper = (ViewFlipper) findViewById(R.id.nutrition_help_flipper);

		// date starts at the current moment. _adjustDate steps, compares and formats it, and df
		// formats it for saves.
		cal = new GregorianCalendar();

		date = cal.getTime();

		// Close does the same as back, for example when leaving help or the recipe notes.
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_handleBackCommon();
			}
		});

		tapNotes = (TextView) findViewById(R.id.recipe_add_notes);
		tapNotes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_showRecipeNotes();
			}
		});
		tapNotesImg = (ImageView) findViewById(R.id.recipe_add_notes_image);
		tapNotesImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_showRecipeNotes();
			}
		});

		userQClick = (LinearLayout)findViewById(R.id.user_q_zone);
		// Tapping the quantity opens the quantity dialog, passing the quantity text's offset from
		// the top of the root view; the answer returns in changeUserQuantity.
		userQClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv = (TextView)v.findViewById(R.id.nutrition_item_quantity);
				_editQuantity(tv.getText().toString(), getRelativeTop(tv));
			}
		});
		editRecipeTitle = (TextView)findViewById(R.id.nutrition_recipe_detail_title);
		// editRecipeMeal records which title is being renamed before the dialog opens, because
		// changeTitle answers for both.
		editRecipeTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editRecipeMeal = 0;
				TextView tv = (TextView)v;						
				_editGroupTitle(tv.getText().toString());
			}
		});
		editMealTitle = (TextView)findViewById(R.id.nutrition_meal_detail_title);
		editMealTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editRecipeMeal = 1;
				TextView tv = (TextView)v;		
					_editGroupTitle(tv.getText().toString());
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On the notes screen, the typed notes are stored on currentGroup and the screen
				// closes back to the recipe before the group is saved. On a food screen, the
				// item's multiplier is reset and the food is saved. Anywhere else, the current
				// meal or recipe is saved.
				if (depth == RECIPE_NOTES) {
					EditText at = (EditText) findViewById(R.id.nutrition_recipe_notes);
					currentGroup.setNotes(at.getText().toString());
					_updateRecipeNotesOnScreen(currentGroup);
					depth = closeDown(mainView,
							RECIPE_ITEM, R.string.nutrition_recipes);
					_hideKeyboard(at);
					_saveGroupToDatabase();
					hideButtons(closeButton);
					showButtons(saveButton);
				} else if (depth == NUTRITION_ITEM) {
					currentItem.resetMultiplierToTrue();
					_addFoodToDatabase();
				} else {
					_saveGroupToDatabase();
				}
			}
		});
		// Note switch listener
		LinearLayout shareswitch = (LinearLayout) findViewById(R.id.nutrition_recipe_notesswitch_panel);
		// A tap flips currentGroup's share status between 0 and 1 and shows the matching tick.
		shareswitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleShared(v, false);
			}
		});

		qAdjust = (LinearLayout) findViewById(R.id.nutrition_item_q_adjust);
		rqAdjust = (LinearLayout) findViewById(R.id.recipe_item_q_adjust);
		
		// Loads the day for date, which also sets the date text and the next and today buttons.
		_adjustDate(0);
		
		setUpMenu();
		_closeDrawer();
	}

	/**
	 * Adds getTop values up the parent chain until the parent is the root view, giving myView's
	 * offset from the root's top. For example, 20 inside a parent at 300 whose parent is the root
	 * gives 320.
	 */
	private int getRelativeTop(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}	
	
	private void _overviewSetup() {
		nutritionOverviewPanel = (Nutrition_Panel) findViewById(R.id.nutrition_overview_panel);
		nutritionOverviewPanel.setCallback(new Nutrition_Panel.helpCallback() {
			@Override
			public void helpClicked(String p) {
				_showHelp(p);
			}
		});

		// Each change reloads the totals for the new interval.
		overviewDate = (RadioGroup) findViewById(R.id.nutrition_overview_time);
		overviewDate
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// checkedId is the RadioButton selected
						switch (checkedId) {
						case R.id.nutrition_overview_day:
							overviewTimeInterval = 0;
							break;
						case R.id.nutrition_overview_week:
							overviewTimeInterval = 1;
							break;
						case R.id.nutrition_overview_month:
							overviewTimeInterval = 2;
							break;
						}
						_showOverview();
					}
				});

		// Each change loads the explanatory text named for the chosen meal type and then reloads
		// the totals.
		overviewMealtype = (RadioGroup) findViewById(R.id.nutrition_overview_info);
		overviewMealtype
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// checkedId is the RadioButton selected
						switch (checkedId) {
						case R.id.nutrition_overview_info_all:
							overviewMealType = 0;
							_setOverviewText("OverviewAll");
							break;
						case R.id.nutrition_overview_info_breakfast:
							overviewMealType = 1;
							_setOverviewText("OverviewBreakfast");
							break;
						case R.id.nutrition_overview_info_lunch:
							overviewMealType = 2;
							_setOverviewText("OverviewLunch");
							break;
						case R.id.nutrition_overview_info_dinner:
							overviewMealType = 3;
							_setOverviewText("OverviewDinner");
							break;
						case R.id.nutrition_overview_info_snacks:
							overviewMealType = 4;
							_setOverviewText("OverviewSnacks");
							break;
						}
						_showOverview();
					}
				});	

		nutritionOverviewText = (WebView) findViewById(R.id.nutrition_overview_text);
		overview = (Button) findViewById(R.id.titlebar_button_overview);
		// The overview button starts visible on the day view; the day-view return paths show it
		// again.
		showButtons(overview);
		overview.setVisibility(View.VISIBLE);
		overview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_showOverview();
			}
		});
	}

	/**
	 * Fetches a text item by name; overviewTextListener shows its body in the overview WebView.
	 */
	private void _setOverviewText(String name) {
		new SimpleText_JSONInterface(Nutrition_Activity.this,
				overviewTextListener, name).execute();		
	}
	
	public void _showOverview() {
		// The overview screen is pushed and its text set to the all-meals page only on the first
		// call; later calls from the radio groups just request new totals.
		if (depth != MY_OVERVIEW) {
			depth = pushIn(mainView, MY_OVERVIEW, R.string.nutrition_overview_titlebar);
			hideButtons(overview);
			showButtons(back);
			_setOverviewText("OverviewAll");
		}
		// The reply goes to overviewListener with totals for overviewTimeInterval and
		// overviewMealType.
		new Nutrition_JSONInterface(Nutrition_Activity.this, overviewListener,
				overviewTimeInterval, overviewMealType).execute();
	}

	protected Nutrition_JSONInterface.myNutritionOverviewListener overviewListener = new Nutrition_JSONInterface.myNutritionOverviewListener() {
		@Override
		public void myNutritionOverviewSuccess(Nutrition_MyList ml) {

			// A null reply leaves the panel showing the previous totals. Failures are ignored, and
			// only a 403 sends the user to log in.
			if (ml != null) {
				nutritionOverviewPanel.setCalories(ml.getCalories());
				nutritionOverviewPanel.setRdaCalories(ml.getCalories_rda());
				nutritionOverviewPanel.setCarbs(ml.getCarbs());
				nutritionOverviewPanel.setRdaCarbs(ml.getCarbs_rda());
				nutritionOverviewPanel.setSodium(ml.getSodium());
				nutritionOverviewPanel.setRdaSodium(ml.getSodium_rda());
				nutritionOverviewPanel.setFat(ml.getFat());
				nutritionOverviewPanel.setRdaFat(ml.getFat_rda());
			}
		}

		@Override
		public void myNutritionOverviewFailure(String message) {
		}

		@Override
		public void myNutritionOverviewFailure403() {
			_showLogin();
		}
	};

	protected SimpleText_JSONInterface.simpleTextResponder overviewTextListener = new SimpleText_JSONInterface.simpleTextResponder() {
		@Override
		public void simpleTextSuccess(SimpleText_ListItem result) {
			// The body is HTML, loaded with a fixed base URL as UTF-8 text.
			nutritionOverviewText.loadDataWithBaseURL("same://ur/l/tat/does/not/work", result.getBody(), "text/html", "utf-8", null);
		}

		@Override
		public void simpleTextSuccess(ArrayList<SimpleText_ListItem> result) {
		}

		@Override
		public void simpleTextFailure(String message) {
		}

		@Override
		public void simpleTextFailure403() {
			_showLogin();
		}
	};

	
	/**
	 * Starts a search for a food to go inside the current meal. Add mode makes _addFoodToDatabase
	 * file the found food under currentGroup, and the meal and recipe icons are dimmed.
	 */
	public void addFoodToMealHandler(View v) {
		_fromMeals = 1;
		_addMode = 1;
		_disableMealRecipe(true);
		_addFoodHandler(v);
	}
	
	/**
	 * Same as addFoodToMealHandler, for a food to go inside the current recipe.
	 */
	public void addFoodToRecipeHandler(View v) {
		_fromRecipes = 1;
		_addMode = 1;
		_disableMealRecipe(true);
		_addFoodHandler(v);
	}
	
	/**
	 * Starts a search for a food to log on the day in the slot given by the view's tag. Editing
	 * mode makes the chosen hit show its add button in _showFood.
	 */
	public void addFoodHandler(View v) {
		_editMode = 1;
		_addMode = 0;
		_fromNutrition = 1;
		_addToNutrition = 1;
		_disableMealRecipe(false);
		_addFoodHandler(v);
	}

	private void _addFoodHandler(View v) {
		int titleRes;
		
		// The view's tag holds the meal slot as text; for example, a tag of 3 picks the dinner
		// title below when the search is for the day.
		mealType = Integer.parseInt(v.getTag().toString());
		
		// Searches for a meal or recipe use the general search title. Day searches use the slot's
		// own title, and any slot outside 1 to 4 falls back to the general title.
		if (_fromRecipes == 1 || _fromMeals == 1) {
			titleRes = R.string.nutrition_search_titlebar;
		} else {
			if (mealType == 1) {
				titleRes = R.string.nutrition_breakfast_add;
			} else if (mealType == 2) {
				titleRes = R.string.nutrition_lunch_add;
			} else if (mealType == 3) {
				titleRes = R.string.nutrition_dinner_add;
			} else if (mealType == 4) {
				titleRes = R.string.nutrition_snacks_add;
			} else {
				titleRes = R.string.nutrition_search_titlebar;
			}
		}
		// Old hits and query text are cleared before the search screen shows.
		_clearNutritionix();
		depth = pushIn(mainView, NUTRITION_SEARCH, titleRes);
		hideButtons(overview, saveButton, cancel);
		showButtons(back);
		    
	    // The analytics label is the title with "Add " removed, so a title reading Add Lunch is
	    // logged as Lunch.
	    mTracker.send(new HitBuilders.EventBuilder()
	        .setCategory("Nutrition")
	        .setAction("Create")
	        .setLabel("" + getString(titleRes).replace("Add ", ""))
	        .build());
	    Log.v("mTracker", "nutrition->create->" + getString(titleRes).replace("Add ", ""));
	    
		// The inner add buttons are restored, and any previous food is dropped so that _showFood
		// treats the next hit as new rather than copying an old entry's id onto it.
		_disableGroupInsideAdder(false);
		currentItem = null;
		// The listener is replaced on each entry, so only one search handler is ever attached.
		searchBox.setOnEditorActionListener(null);
		searchBox
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// The keyboard's search action, its done action or an Enter key-down runs
						// the search. For other keys handled stays false, so the default handling
						// continues.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| event != null
								&& event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							InputMethodManager inputManager = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									v.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							EditText s = (EditText) v;
							_searchNutritionix(s.getText().toString());
							handled = true;
						}
						return handled;
					}
				});

	}

	/**
	 * Items with an empty Nutritionix id hold sodium in grams (see _adHocSave), unless their
	 * nutrient rows already gave it in milligrams. Scaling by 1000 shows milligrams: 0.5 becomes
	 * 500. The value is scaled again on each call, so each fetched item must pass through here once.
	 */
	private void _showFood(Nutrition_FoodListItem n) {

		if (n.getNutritionixId().equals("") && !n.isSodiumMg()) {
			n.setSodium(n.getSodium() * 1000);
		}

		depth = pushIn(mainView, NUTRITION_ITEM, R.string.nutrition_details_titlebar);

		// Read-only cases are a meal or recipe food reached from the day log, or a food inside a
		// community recipe in add mode. They hide both the save button and the quantity controls.
		if (_fromNutrition == 1 && _fromMeals == 1
				|| _fromNutrition == 1 && _fromRecipes == 1
				|| _fromRecipes == 1 && _addMode == 1 && _recipeType == 1) {
			hideButtons(saveButton);
			qAdjust.setVisibility(View.GONE);

		} else if (_fromNutrition == 1 && _editMode == 0	|| _fromMeals == 1 || _fromRecipes == 1) {

			// Among the editable cases, a search hit picked for a recipe (add mode with editing
			// on) gets no titlebar save, because its add button is visible through _editMode; the
			// others save through the titlebar.
			if (_addMode == 1 && _fromRecipes == 1 & _editMode == 1) {
				hideButtons(saveButton);
			} else {
				showButtons(saveButton);
			}
			qAdjust.setVisibility(View.VISIBLE);
		} else {
			// Any other case, such as a fresh search hit for the day, keeps the quantity controls
			// and saves only through the add button.
			hideButtons(saveButton);
			qAdjust.setVisibility(View.VISIBLE);
		}
		hideButtons(overview);
		showButtons(back);

		boolean dontUpdateServing = false;
		// When a saved entry is reopened, the fetched food takes the entry's id, unid and
		// multiplier with force, and the serving text already on screen is kept instead of the
		// fetched serving.
		if (currentItem != null) {
			dontUpdateServing = true;
			n.setId(currentItem.getId());
			n.setUnid(currentItem.getUnid());
			n = _changeQuantity(n, currentItem.getMultiplier(), true);
		}
		currentItem = n;

		TextView title = (TextView) findViewById(R.id.nutrition_item_title);
		title.setText(Html.fromHtml(n.getTitle()).toString());

		TextView quantity = (TextView) findViewById(R.id.nutrition_item_quantity);
		quantity.setText(AADEUtil.DoubleToFraction(n.getQuantity()));

		if (!dontUpdateServing) {
			TextView serving = (TextView) findViewById(R.id.nutrition_item_serving);
			serving.setText(n.getServing());
		}
		
		TextView fraction = (TextView) findViewById(R.id.nutrition_item_quantity_fraction);
		fraction.setVisibility(View.GONE);

		Nutrition_Panel nip = (Nutrition_Panel) findViewById(R.id.nutrition_item_panel);
		
		nip.setCallback(null);
		nip.setCallback(new Nutrition_Panel.helpCallback() {
			@Override
			public void helpClicked(String p) {
				_showHelp(p);
			}
		});

		// Percentages are computed from the profile's calories, sodium and saturated-fat figures
		// before the panel is drawn from the item.
		currentItem.calculateRdas(AADEHealth.myProfile.getCalories(),
				AADEHealth.myProfile.getSodium(), AADEHealth.myProfile.getSatFat());

		nip.updateFromItem(currentItem);

		// itemDetails now refers to the item's own nutrient list, which the adapter shows under
		// the header.
		itemDetails = n.getNutrients();
		nutritionDetailAdapter.update(itemDetails);
		
		
		// The header line divides quantity by multiplier to give one portion. For example,
		// quantity 3 at multiplier 2 shows 1.5 of the serving, which for a reopened entry undoes
		// the multiplier applied above.
		TextView singleserving = (TextView)nutrition_details.findViewById(R.id.singleserving);
	    singleserving.setText(AADEUtil.pNumber(n.getQuantity() / n.getMultiplier()) + " " + AADEUtil.moreToQuantity(n.getServing(), n.getQuantity() / n.getMultiplier()));		
	    
	    LinearLayout allulose = (LinearLayout) findViewById(R.id.allulose);
	    // The allulose row stays hidden at zero. Otherwise its popup text is fetched, and
	    // alluloseListner reveals and fills the row.
	    if (currentItem.getAllulose() == 0)
	    	allulose.setVisibility(View.GONE);
	    else
	    	new SimpleText_JSONInterface(Nutrition_Activity.this, alluloseListner, "PopAllulose").execute();	    
	    
	    
		// Only foods with _editMode above 0, from a search or a day addition, show the add button.
		if (_editMode > 0) {
			add.setVisibility(View.VISIBLE);
		} else {
			add.setVisibility(View.GONE);
		}
	}

	/**
	 * On success, reveals the allulose row with the gram value, the fetched title and text, and a
	 * tap that opens the HelpAllulose page.
	 */
	protected SimpleText_JSONInterface.simpleTextResponder alluloseListner = new SimpleText_JSONInterface.simpleTextResponder() {
		@Override
		public void simpleTextSuccess(SimpleText_ListItem result) {
			LinearLayout allulose = (LinearLayout) findViewById(R.id.allulose);
			allulose.setVisibility(View.VISIBLE);
			
			TextView av = (TextView)findViewById(R.id.allulose_value);
			av.setText("Allulose " + String.valueOf(currentItem.getAllulose()) + "g");
			
			TextView tv = (TextView)findViewById(R.id.allulose_panel_title);
			tv.setText(result.getTitle());
			
			TextView panelText = (TextView) findViewById(R.id.allulose_panel_text);
			panelText.setText(result.getBody());
			
			allulose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				 	_showHelp("HelpAllulose");
				}
			});			
		}

		@Override
		public void simpleTextSuccess(ArrayList<SimpleText_ListItem> result) {
		}

		// Without the text, the row still shows the gram value and links to help; its title and
		// text keep whatever they last held.
		@Override
		public void simpleTextFailure(String message) {
		 	LinearLayout allulose = (LinearLayout) findViewById(R.id.allulose);
			allulose.setVisibility(View.VISIBLE);
			
			TextView av = (TextView)findViewById(R.id.allulose_value);
			av.setText("Allulose " + String.valueOf(currentItem.getAllulose()) + "g");
			
			allulose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				 	_showHelp("HelpAllulose");
				}
			});
		}

		@Override
		public void simpleTextFailure403() {
		}
	};	
	

	/**
	 * Passes the step from the plus or minus button to the item's own changeQuantity, then redraws
	 * the panel, quantity and serving. It does nothing while the multiplier is 0 or less.
	 */
	private void _changeQuantity(float d) {
		if (currentItem.getMultiplier() > 0) {
			currentItem.changeQuantity(d);

			Nutrition_Panel nip = (Nutrition_Panel) findViewById(R.id.nutrition_item_panel);
			nip.updateFromItem(currentItem);

			TextView t = (TextView) findViewById(R.id.nutrition_item_quantity);
			TextView s = (TextView) findViewById(R.id.nutrition_item_serving);

			t.setText(AADEUtil.DoubleToFraction(currentItem.getQuantity()));
			s.setText(AADEUtil.moreToQuantity(currentItem.getServing(), currentItem.getQuantity()));
		}
	}

	/**
	 * Applies multiplier d to n and redraws the food panel and quantity lines; returns n so
	 * _showFood keeps working with the same object.
	 */
	private Nutrition_FoodListItem _changeQuantity(Nutrition_FoodListItem n,
			float d, boolean force) {
		// User-entered items (empty Nutritionix id) always get 1.0, whatever d is.
		if (n.getNutritionixId().equals("")) {
			n.changeQuantity(1.0F, force);
		} else {
			n.changeQuantity(d, force);
		}

		Nutrition_Panel nip = (Nutrition_Panel) findViewById(R.id.nutrition_item_panel);
		nip.updateFromItem(n);

		TextView t = (TextView) findViewById(R.id.nutrition_item_quantity);
		TextView s = (TextView) findViewById(R.id.nutrition_item_serving);

		t.setText(AADEUtil.DoubleToFraction(n.getQuantity()));
		s.setText(AADEUtil.moreToQuantity(n.getServing(), n.getQuantity()));
		
		return n;
	}

	/**
	 * From the day log, the step changes the recipe's quantity; otherwise it changes portions.
	 * Nothing changes while quantity is 0 or less.
	 */
	private void _changeRecipeQuantity(int i) {
		if (currentGroup.getQuantity() > 0) {
			if (_fromNutrition == 1) {
				currentGroup.changeQuantity(i);
			} else {
				currentGroup.changePortion(i);
			}
			Nutrition_Panel nip = (Nutrition_Panel) findViewById(R.id.nutrition_recipe_detail_panel);
			nip.updateFromItem(currentGroup);

			TextView t = (TextView) findViewById(R.id.recipe_item_quantity);
			t.setText(AADEUtil.pNumber(currentGroup.getQuantity()));

			TextView s = (TextView) findViewById(R.id.recipe_item_serving);
			// The serving text is rebuilt from what it currently shows, not from a stored serving.
			s.setText(AADEUtil.moreToQuantity(s.getText().toString(), currentGroup.getQuantity()));			
		}
	}

	// Nutritionix search results handler
	protected Nutritionix_JSONInterface.NutritionixListener NutritionixSearchListener = new Nutritionix_JSONInterface.NutritionixListener() {
		// A null reply and an empty one get different messages. In both cases the adapter is
		// refreshed with the list that _searchNutritionix already emptied, so no earlier hits
		// remain.
		public void
				NutritionixSuccess(ArrayList<Nutritionix_ResultList> searchResults) {
			TextView nError = (TextView) findViewById(R.id.nutritionix_error);
			if (searchResults == null) {
				nError.setVisibility(View.VISIBLE);
				nError.setText("We can not reach the Nutrition Database. Please check your connection");
			} else if (searchResults.size() == 0) {
				nError.setVisibility(View.VISIBLE);
				nError.setText("Sorry, there were no results found for this search");
			} else {
				nError.setVisibility(View.GONE);
				NutritionixSearchResults = searchResults;
			}

			nutritionSpinner.setVisibility(View.GONE);
			NutritionixSearchAdapter.update(NutritionixSearchResults);
		}

		@Override
		public void NutritionixResultSuccess(Nutrition_FoodListItem result) {
		}

		@Override
		public void NutritionixFailure(String message) {
			TextView nError = (TextView) findViewById(R.id.nutritionix_error);

			nutritionSpinner.setVisibility(View.GONE);
			nError.setVisibility(View.VISIBLE);
			nError.setText("We can not reach the Nutrition Database. Please check your connection");
			NutritionixSearchAdapter.update(NutritionixSearchResults);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		IntentResult scannedResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);

		// There is no result for another request code, and contents are null when the scan is
		// cancelled; then nothing is looked up.
		if (scannedResult != null && scannedResult.getContents() != null) {
			// Clearing currentItem makes _showFood treat the scanned food as new instead of
			// copying an old entry's id onto it.
			currentItem = null;

		    mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Nutrition")
		        .setAction("View")
		        .setLabel("")
		        .build());
		    Log.v("mTracker", "nutrition->view->");
		    
			// The scanned contents are looked up, and the food comes back to
			// NutritionixResultListener, as a tapped search hit does.
			new Nutritionix_JSONInterface(Nutrition_Activity.this,
					NutritionixResultListener, 2, scannedResult.getContents())
					.execute();
		}
	}
	

	// Nutritionix results handler
	protected Nutritionix_JSONInterface.NutritionixListener NutritionixResultListener = new Nutritionix_JSONInterface.NutritionixListener() {

		@Override
		public void NutritionixSuccess(ArrayList<Nutritionix_ResultList> results) {
		}

		// Both tapped hits and scans arrive here and open the food screen.
		@Override
		public void NutritionixResultSuccess(Nutrition_FoodListItem item) {
			_showFood(item);
		}

		// A failed lookup shows a not-found alert and stays on the current screen.
		@Override
		public void NutritionixFailure(String message) {
			new AlertDialog.Builder(Nutrition_Activity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(
							getResources().getString(
									R.string.nutrition_search_error))
					.setMessage(
							getResources().getString(
									R.string.nutrition_search_error_notfound))
					.setPositiveButton(
							getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	};

	protected Nutrition_JSONInterface.myNutritionItemListener addFoodResponder = new Nutrition_JSONInterface.myNutritionItemListener() {
		// The saved food becomes currentItem. In add mode its group is fetched again, so
		// mealGroupResponder redraws the meal or recipe with the new food; otherwise the flow ends
		// on the day view, reloaded for date.
		@Override
		public void myNutritionItemSuccess(Nutrition_FoodListItem ml) {
			currentItem = ml;
			if (_addMode == 1) {
				new Nutrition_JSONInterface(Nutrition_Activity.this, mealGroupResponder, ml.getNutritionGroup()).execute();			
			} else {
				depth = backupView(mainView, MY_NUTRITION, R.string.titlebar_title_nutrition);
				showButtons(overview);
				hideButtons(saveButton, newButton, back);
				_adjustDate(0);
				_fromMeals = 0;
				_fromRecipes = 0;

			}
		}

		@Override
		public void myNutritionItemFailure(String message) {
		}

		@Override
		public void myNutritionItemFailure403() {
			_showLogin();
		}

		// A deleted day entry is followed by a reload of the same day.
		@Override
		public void myNutritionItemDeleteSuccess() {
			_adjustDate(0);
		}
	};

	protected Nutrition_JSONInterface.myNutritionItemListener addFoodToMealResponder = new Nutrition_JSONInterface.myNutritionItemListener() {
		// Redraws currentGroup after a food is saved into it, clears the editing and group flags,
		// and restores the inner add controls.
		@Override
		public void myNutritionItemSuccess(Nutrition_FoodListItem ml) {
			_editMode = 0;
			_fromMeals = 0;
			_fromRecipes = 0;
			_showMeal(currentGroup);
			_disableGroupInsideAdder(false);
		}

		@Override
		public void myNutritionItemFailure(String message) {
		}

		@Override
		public void myNutritionItemFailure403() {
			_showLogin();
		}

		@Override
		public void myNutritionItemDeleteSuccess() {
			_showMeal(currentGroup);
		}
	};

	protected Nutrition_JSONInterface.myNutritionItemListener groupAdjustReturnResponder = new Nutrition_JSONInterface.myNutritionItemListener() {
		// After a day entry's meal or recipe is saved, returns to the day view and reloads it; a
		// failure shows an alert and stays put.
		@Override
		public void myNutritionItemSuccess(Nutrition_FoodListItem ml) {
			depth = backupView(mainView, MY_NUTRITION, R.string.titlebar_title_nutrition);
			showButtons(overview);
			hideButtons(back, newButton, saveButton);
			_adjustDate(0);
		}

		@Override
		public void myNutritionItemFailure(String message) {
			new AlertDialog.Builder(Nutrition_Activity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(
							getResources().getString(R.string.general_form_error))
					.setMessage(
							getResources().getString(
									R.string.nutrition_food_failure))
					.setPositiveButton(
							getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}

		@Override
		public void myNutritionItemDeleteSuccess() {
		}

		@Override
		public void myNutritionItemFailure403() {
		}
	};

	protected Nutrition_JSONInterface.myNutritionItemListener getFoodResponder = new Nutrition_JSONInterface.myNutritionItemListener() {
		// When an entry is being reopened, the fetched food takes its id and unid, and
		// changeQuantity with force scales it to the entry's multiplier before it becomes
		// currentItem.
		@Override
		public void myNutritionItemSuccess(Nutrition_FoodListItem ml) {
			if (currentItem != null) {
				ml.setId(currentItem.getId());
				ml.setUnid(currentItem.getUnid());
				ml.changeQuantity(currentItem.getMultiplier(), true);
			}
			currentItem = ml;
			
			if (ml != null) {
				// For user-entered foods (empty Nutritionix id), four rows are built from their
				// totals: calories, carbohydrates, sodium turned from grams into rounded
				// milligrams (0.45 becomes 450), and fat with its fraction dropped.
				if (ml.getNutritionixId().equals("")) {
					
					Nutrition_NutrientListItem nn = new Nutrition_NutrientListItem();
					nn.setTitle("Calories");
					nn.setValue(ml.getCalories());
					nn.setUsda("ENERC_KCAL");
					nn.setUnit("Kcal");
					ml.addNutrient(nn);
					
					nn = new Nutrition_NutrientListItem();
					nn.setTitle("Carbohydrates");
					nn.setValue(ml.getCarbs());
					nn.setUsda("CHOCDF");
					nn.setUnit("g");
					ml.addNutrient(nn);
	
					nn = new Nutrition_NutrientListItem();
					nn.setTitle("Sodium");
					nn.setValue(Math.round(ml.getSodium() * 1000));
					nn.setUsda("NA");
					nn.setUnit("mg");
					ml.addNutrient(nn);
					
					nn = new Nutrition_NutrientListItem();
					nn.setTitle("Fat");
					nn.setValue((int)ml.getFat());
					nn.setUsda("FAT");
					nn.setUnit("g");
					ml.addNutrient(nn);
					
					// The generic serving name is set before _showFood, which displays it only
					// when no entry is being reopened.
					ml.setServing("Serving");
					
					_showFood(ml);
	
				}
				else {
					// Foods with a Nutritionix id are fetched again by id and shown by
					// NutritionixResultListener. The entry still held in currentItem gives its id
					// to the result in _showFood.
					_showNutritionix(String.valueOf(ml.getNutritionixId()));
				}
			}
		}

		@Override
		public void myNutritionItemFailure(String message) {
			new AlertDialog.Builder(Nutrition_Activity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(
							getResources().getString(R.string.general_form_error))
					.setMessage(
							getResources().getString(
									R.string.nutrition_food_failure))
					.setPositiveButton(
							getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}

		@Override
		public void myNutritionItemFailure403() {
			_showLogin();
		}

		@Override
		public void myNutritionItemDeleteSuccess() {
			_adjustDate(0);
		}
	};

	/**
	 * Saves currentItem through addFoodResponder with an empty date string instead of the
	 * formatted log date.
	 */
	private void _updateFoodInDatabase() {
		new Nutrition_JSONInterface(Nutrition_Activity.this, addFoodResponder,
				currentItem, mealType, "").execute();
	}

	private void _addFoodToDatabase() {

		_addToNutrition = 0;
		// Add mode needs currentGroup: the food is filed under that group, and the updated group
		// returns to mealGroupResponder. Otherwise the food goes onto the day in slot mealType,
		// dated by df, and addFoodResponder returns to the day view.
		if (_addMode != 0) {
			// We are adding an item to a meal or recipe so send the 
			// GroupID
			currentItem.setNutritionGroup(currentGroup.getId());
			new Nutrition_JSONInterface(Nutrition_Activity.this, mealGroupResponder,
					currentItem, currentGroup, mealType, df.format(date)).execute();
		} else {
			new Nutrition_JSONInterface(Nutrition_Activity.this, addFoodResponder,
					currentItem, mealType, df.format(date)).execute();
		}
	}

	/**
	 * The group's id is moved into unid and id is zeroed before sending. A second press after a
	 * failed send finds id 0 and leaves unid as it is; a sent one gives id the day entry's unid.
	 */
	private void _addGroupToDatabase() {
		if (currentGroup.getId() != 0) {
			currentGroup.setUnid(currentGroup.getId());
			currentGroup.setId(0);
		}		
		// The group goes onto the day in slot mealType with the log date; addFoodResponder then
		// returns to the day view unless add mode is on.
		new Nutrition_JSONInterface(Nutrition_Activity.this, addFoodResponder, currentGroup, mealType, df.format(date)).execute();
	}

	private void _saveGroupToDatabase() {
		// From the day log, the group is sent with its meal slot and the log date, so the day
		// entry is adjusted. On the recipe screen the stored recipe is saved; anywhere else the
		// stored meal is saved.
		if (_fromNutrition == 1) {
			new Nutrition_JSONInterface(Nutrition_Activity.this, groupAdjustReturnResponder, currentGroup, currentGroup.getMealGroup(), df.format(date)).execute();
		} else if (depth == RECIPE_ITEM) {			
			new Nutrition_JSONInterface(Nutrition_Activity.this, recipeReturnResponder, currentGroup).execute();			
		} else {			
			new Nutrition_JSONInterface(Nutrition_Activity.this, mealReturnResponder, currentGroup).execute();			
		}
	}

	/**
	 * Opens the manual-entry form with all fields blank; currentItem is cleared, so _adHocSave
	 * builds a new item.
	 */
	private void _adHoc() {
		currentItem = null;
		adHocAdd.setText(getResources().getString(
				R.string.nutrition_adhoc_button));
		adhoc_t.setText("");
		adhoc_ca.setText("");
		adhoc_car.setText("");
		adhoc_so.setText("");
		adhoc_tf.setText("");
		// manual entry view
		if (depth != 5) {
			// Child 5 is the manual-entry screen. It is pushed only when not already shown, so
			// reopening it just clears the fields.
			depth = pushIn(mainView, 5, R.string.nutrition_adhoc);
		}
	}

	/**
	 * An empty field clears the percentage. Otherwise the typed value over rda times 100 is cut to
	 * a whole number, so 150 against 2000 gives 7% RDA. Text that cannot be parsed, such as a lone
	 * minus sign while typing, also clears it.
	 */
	private void _adHocCalcRDA(String val, float rda, int resource) {
		TextView rx = (TextView) findViewById(resource);
		if (val.equals("")) {
			rx.setText("");
		} else {
			try {
				double valx = Double.valueOf(val);

				int percent = (int) (((float) valx / rda) * 100);

				rx.setText(String.valueOf(percent) + "% RDA");
			} catch (Exception e) {
				rx.setText("");
			}
		}
	}

	private void _adHocSave() {
		String title = adhoc_t.getText().toString();

		// All five fields are required; any empty one shows the form error, and nothing is saved.
		if (title.equals("") || adhoc_ca.getText().toString().equals("")
				|| adhoc_car.getText().toString().equals("")
				|| adhoc_so.getText().toString().equals("")
				|| adhoc_tf.getText().toString().equals("")

		) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(
							getResources().getString(R.string.general_form_error))
					.setMessage(
							getResources().getString(R.string.nutrition_adhoc_error))
					.setPositiveButton(
							getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		} else {
			// Calories, carbs and fat are kept as whole numbers: "2.5" is stored as 2. Sodium alone
			// keeps its decimals.
			int calories = Double.valueOf(adhoc_ca.getText().toString()).intValue();
			int carbs = Double.valueOf(adhoc_car.getText().toString()).intValue();
			// Sodium is typed in milligrams and kept in grams, so 450 becomes 0.45; _showFood and
			// getFoodResponder turn it back into milligrams.
			double sodium = (Double.valueOf(adhoc_so.getText().toString()) / 1000);
			int fat = Double.valueOf(adhoc_tf.getText().toString()).intValue();

			// A new item is built for slot mealType when none exists; an existing currentItem
			// keeps its other fields and has those below overwritten.
			if (currentItem == null) {
				currentItem = new Nutrition_FoodListItem(0, mealType, 1.0F, "",
						title, 1.0F, "");
			}
			// In add mode the item belongs to currentGroup, otherwise to group 0. addFoodResponder
			// then reloads that group or the day.
			if (_addMode == 1) {
				currentItem.setNutritionGroup(currentGroup.getId());
			} else {
				currentItem.setNutritionGroup(0);
			}
			currentItem.setTitle(title);
			currentItem.setCalories(calories);
			currentItem.setCarbs(carbs);
			currentItem.setSodium((float) sodium);
			currentItem.setFat(fat);
			currentItem.setSource(0); // user item
			// The empty Nutritionix id is what _showFood, _changeQuantity and getFoodResponder
			// test to treat the item as user-entered.
			currentItem.setNutritionixId("");
			currentItem.setServing("");
			new Nutrition_JSONInterface(Nutrition_Activity.this, addFoodResponder,
					currentItem, mealType, df.format(date)).execute();
		}
	}

	/**
	 * Fetches one food by its Nutritionix id; NutritionixResultListener shows it.
	 */
	private void _showNutritionix(String id) {
		new Nutritionix_JSONInterface(Nutrition_Activity.this,
				NutritionixResultListener, 1, id).execute();
	}

	/**
	 * Logs a view event, switches to editing mode and drops any previous food before searching.
	 */
	private void _searchNutritionix(String query) {
		
		mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("Nutrition")
		        .setAction("View")
		        .setLabel("")
		        .build());
		Log.v("mTracker", "nutrition->view->");
		
		_editMode = 1;
		currentItem = null;
		if (NutritionixSearchResults != null) {
			NutritionixSearchResults.clear();
		} else {
			NutritionixSearchResults = new ArrayList<Nutritionix_ResultList>();
		}
		NutritionixSearchAdapter.update(NutritionixSearchResults);
		// An empty query only clears the list. Otherwise the error line hides and the spinner
		// shows until NutritionixSearchListener answers.
		if (!query.equals("")) {
			TextView nError = (TextView) findViewById(R.id.nutritionix_error);
			nError.setVisibility(View.GONE);
			nutritionSpinner.setVisibility(View.VISIBLE);
			new Nutritionix_JSONInterface(Nutrition_Activity.this,
					NutritionixSearchListener, 0, query).execute();
		}
	}

	private void _myNutritionSetup() {
		nutritionViewAdapter = new Nutrition_MyIndexAdapter(this, mealTypes, mealTypeChildren);
		nutritionViewAdapter.setCallback(new Nutrition_MyIndexAdapter.nutritionCallback() {
			@Override
			public void deletePressed(String p) {
				// Deleting a day entry sends its id, and addFoodResponder's delete reply reloads
				// the day.
				new Nutrition_JSONInterface(Nutrition_Activity.this, addFoodResponder, Integer.parseInt(p), true).execute();
			}

			@Override
			public void showPressed(String p, Nutrition_FoodListItem o, int b, String mt, String mx) {
				// The row supplies its meal slot as text, for example 2 for lunch, so later saves
				// keep the entry in the same slot.
				mealType = Integer.valueOf(mt);
				if (o != null) {
					currentItem = o;
				}
				// b 0 is a single food. It is fetched for getFoodResponder with currentItem set,
				// so the entry's id and multiplier carry over.
				if (b == 0) {
					_editMode = 0;
					_addMode = 0;
					_fromNutrition = 1;
					_fromMeals = 0;
					_fromRecipes = 0;
					_disableMealRecipe(false);
					new Nutrition_JSONInterface(Nutrition_Activity.this, getFoodResponder, Integer.parseInt(p)).execute();
					mTracker.send(new HitBuilders.EventBuilder()
					        .setCategory("Nutrition")
					        .setAction("View")
					        .setLabel("")
					        .build());
					Log.v("mTracker", "nutrition->view->");
				} else if (b == 1 || b == 2) {
					// b 1 or 2 is a meal or recipe entry. Its portions come from mx, parsed as a
					// double first so that 2.0 gives 2. The pick and edit controls are hidden, and
					// the group is fetched by the entry's unid, which needs o to be non-null.
					_editMode = 0;
					_fromNutrition = 1;
					_recipe_multiplier = Double.valueOf(mx).intValue();
					_disableMealAdder(true);
					_disableMealRecipe(true);
					_disableGroupInsideAdder(true);
					new Nutrition_JSONInterface(Nutrition_Activity.this, mealGroupResponder, o.getUnid()).execute();
				}
			}
		});

		mynutrition_list = (ExpandableListView) findViewById(R.id.mynutrition_list);
		mynutrition_list.setFastScrollEnabled(true);
		mynutrition_list.setAdapter(nutritionViewAdapter);
		// meal type groups are always expanded
		mynutrition_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Returning true consumes group clicks, so the four groups expanded below can never
			// collapse.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		mynutrition_list.expandGroup(0);
		mynutrition_list.expandGroup(1);
		mynutrition_list.expandGroup(2);
		mynutrition_list.expandGroup(3);
		mynutrition_list.setDivider(null);
		mynutrition_list.setGroupIndicator(null);
	}

	// myNutrition Listener
	protected Nutrition_JSONInterface.myNutritionListener mnl = new Nutrition_JSONInterface.myNutritionListener() {
		// Fills the day panel from the totals and sorts entries into the four slots by meal group;
		// entries with group 0 or any value outside 1 to 4 are not shown.
		@Override
		public void myNutritionSuccess(Nutrition_MyList ml, ArrayList<Nutrition_FoodListItem> foodList) {


			if (ml != null) {
				nutritionPanel.setCalories(ml.getCalories());
				nutritionPanel.setRdaCalories(ml.getCalories_rda());
				nutritionPanel.setCarbs(ml.getCarbs());
				nutritionPanel.setRdaCarbs(ml.getCarbs_rda());
				nutritionPanel.setSodium(ml.getSodium());
				nutritionPanel.setRdaSodium(ml.getSodium_rda());
				nutritionPanel.setFat(ml.getFat());
				nutritionPanel.setRdaFat(ml.getFat_rda());
			}
			
			ArrayList<Nutrition_FoodListItem> breakfast = new ArrayList<Nutrition_FoodListItem>();
			ArrayList<Nutrition_FoodListItem> lunch = new ArrayList<Nutrition_FoodListItem>();
			ArrayList<Nutrition_FoodListItem> dinner = new ArrayList<Nutrition_FoodListItem>();
			ArrayList<Nutrition_FoodListItem> snacks = new ArrayList<Nutrition_FoodListItem>();
			
			if (foodList != null && foodList.size() > 0) {			
				for (int i = 0; i < foodList.size(); i++) {
					if (foodList.get(i).getMealGroup() != 0) {
						if (foodList.get(i).getMealGroup() == 1) {
							breakfast.add(foodList.get(i));						
						} else if (foodList.get(i).getMealGroup() == 2) {
							lunch.add(foodList.get(i));						
						} else if (foodList.get(i).getMealGroup() == 3) {
							dinner.add(foodList.get(i));						
						} else if (foodList.get(i).getMealGroup() == 4) {
							snacks.add(foodList.get(i));						
						}				
					}
				}			
			}

			// Each load replaces all four lists, so a slot with no entries shows empty rather than
			// keeping the previous day's items.
			mealTypeChildren.put("Breakfast", breakfast);		
			mealTypeChildren.put("Lunch", lunch);
			mealTypeChildren.put("Dinner", dinner);
			mealTypeChildren.put("Snacks", snacks);

			nutritionViewAdapter.update(mealTypes, mealTypeChildren);			
		}

		@Override
		public void myNutritionFailure(String message) {
			new AlertDialog.Builder(Nutrition_Activity.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(
					getResources().getString(R.string.general_form_error))
			.setMessage(
					getResources().getString(
							R.string.general_form_message))
			.setPositiveButton(
					getResources().getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();			
		}

		@Override
		public void myNutritionFailure403() {
			_showLogin();
		}
	};

	protected Nutrition_JSONInterface.myMealsTotalListener recipeGroupsResponderTotal = new Nutrition_JSONInterface.myMealsTotalListener() {
		// Builds the prompt shown when the user has no recipes. From the day log it is plain text;
		// otherwise a new-recipe phrase and a community phrase become links, and the % in the
		// third part is replaced by total, so 120 shows as 120.
		@Override
		public void myMealsSuccess(int total) {
			
			TextView tv = (TextView)findViewById(R.id.nutrition_recipes_none_text);
			if (_fromNutrition == 1) {
				tv.setText(getResources().getString(R.string.nutrition_recipes_none_mn));						
			} else {
				SpannableString ss = new SpannableString(
						getResources().getString(R.string.nutrition_recipes_none_body1) 
						+ " " + getResources().getString(R.string.nutrition_recipes_none_body2)
						+ " " + getResources().getString(R.string.nutrition_recipes_none_body3).replace("%", String.valueOf(total))
						+ " " + getResources().getString(R.string.nutrition_recipes_none_body4));				

				setSpanOnLink(ss, getResources().getString(
						R.string.nutrition_recipes_none_body2), new ClickableSpan() {
					@Override
					public void onClick(View textView) {
						_newRecipe();
					}
				});
				setSpanOnLink(ss, getResources().getString(
						R.string.nutrition_recipes_none_body4), new ClickableSpan() {
					@Override
					public void onClick(View textView) {
						_recipeType = 1;
						RadioButton b = (RadioButton)findViewById(R.id.nutrition_recipes_community);
						b.setChecked(true);
						_showRecipes();
					}
				});			
				tv.setText(ss);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}


		}

		@Override
		public void myMealsSuccessFailure(String message) {
		}

		@Override
		public void myMealsSuccessFailure403() {
			
		}
	};
	
	protected Nutrition_JSONInterface.myMealsListener mealGroupsResponder = new Nutrition_JSONInterface.myMealsListener() {
		// Shows the meal list with its size as the count. When the list is empty, it hides the
		// count and list and shows a prompt instead: plain text from the day log, or text with a
		// link to _newMeal otherwise.
		@Override
		public void myMealsSuccess(ArrayList<Nutrition_GroupListItem> ml, int b) {
			mealList = ml;
			mealsAdapter.update(ml);
			TextView tot = (TextView)findViewById(R.id.nutrition_meals_total);
			TextView label = (TextView)findViewById(R.id.nutrition_meals_label);
			View separator = findViewById(R.id.navigation_bottom_separator_meals);
			LinearLayout ll = (LinearLayout)findViewById(R.id.meals_noResults);
			if (ml.size() == 0) {
				ll.setVisibility(View.VISIBLE);
				separator.setVisibility(View.GONE);
				tot.setVisibility(View.GONE);
				label.setVisibility(View.GONE);
				TextView tv = (TextView)findViewById(R.id.nutrition_meals_none_text);
				if (_fromNutrition == 1) {
					tv.setText(getResources().getString(R.string.nutrition_meals_none_mn));						
				} else {
					SpannableString ss = new SpannableString(
							getResources().getString(R.string.nutrition_meals_none_body1) 
							+ " " + getResources().getString(R.string.nutrition_meals_none_body2)
							+ " " + getResources().getString(R.string.nutrition_meals_none_body3));				

					setSpanOnLink(ss, getResources().getString(
							R.string.nutrition_meals_none_body2), new ClickableSpan() {
						@Override
						public void onClick(View textView) {
							_newMeal();
						}
					});			
					tv.setText(ss);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
				}
				nutrition_meals.setVisibility(View.GONE);				
			} else {
				tot.setText("" + ml.size());
				tot.setVisibility(View.VISIBLE);
				label.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				ll.setVisibility(View.GONE);
				nutrition_meals.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void myMealsSuccessFailure(String message) {
			new AlertDialog.Builder(Nutrition_Activity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(
							getResources().getString(R.string.general_form_error))
					.setMessage(
							getResources().getString(
									R.string.nutrition_food_failure))
					.setPositiveButton(
							getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}

		@Override
		public void myMealsSuccessFailure403() {
			
		}
	};

	protected Nutrition_JSONInterface.myMealsListener recipeGroupsResponderUpdate = new Nutrition_JSONInterface.myMealsListener() {
		// Appends a further page of recipes to the list through pageUpdate.
		@Override
		public void myMealsSuccess(ArrayList<Nutrition_GroupListItem> ml, int b) {

			recipesAdapter.pageUpdate(ml);
		}

		@Override
		public void myMealsSuccessFailure(String message) {
		}

		@Override
		public void myMealsSuccessFailure403() {
			_showLogin();
		}
	};

	protected Nutrition_JSONInterface.myMealsListener recipeGroupsResponder = new Nutrition_JSONInterface.myMealsListener() {
		// Shows the recipe list, pushing its screen only when not already there. The new button
		// opens _newRecipe, but community lists and lists reached from the day log hide it and
		// turn deletion off.
		@Override
		public void myMealsSuccess(ArrayList<Nutrition_GroupListItem> ml, int b) {
			if (depth != MY_RECIPES) {
				depth = pushIn(mainView, MY_RECIPES, R.string.nutrition_recipes);
			}
			hideButtons(overview, closeButton, saveButton);
			if (_editMode == 0) {
				hideButtons(back);
			}
			newButton.setOnClickListener(null);
			newButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_newRecipe();
				}
			});

			if (_recipeType == 1 || _fromNutrition == 1) {
				hideButtons(newButton);
				recipesAdapter.setDeletable(false);
			} else {
				showButtons(newButton);
				recipesAdapter.setDeletable(true);
			}
			TextView tot = (TextView)findViewById(R.id.nutrition_recipes_total);
			
			// The count shown is the total b from the reply, while the label uses this page's size
			// to choose singular or plural.
			tot.setText("" + b);
			
			TextView label = (TextView)findViewById(R.id.nutrition_recipes_label);
			if (_recipeType == 0) {
				label.setText(ml.size() == 1 
						? getResources().getString(R.string.nutrition_recipe_label) 
						: getResources().getString(R.string.nutrition_recipes_label));
			} else {label.setText(getResources().getString(R.string.nutrition_recipesc_label));}
			
			recipeList = ml;
			recipesAdapter.update(ml);
			View separator = findViewById(R.id.navigation_bottom_separator_recipes);
			LinearLayout ll = (LinearLayout)findViewById(R.id.recipes_noResults);
			
			// Community lists always show the list and count, even when empty.
			if (_recipeType == 1) {

				ll.setVisibility(View.GONE);
				separator.setVisibility(View.VISIBLE);
				nutrition_recipes.setVisibility(View.VISIBLE);
				tot.setVisibility(View.VISIBLE);
				label.setVisibility(View.VISIBLE);

			} else {
				if (ml.size() == 0) {

					ll.setVisibility(View.VISIBLE);
					separator.setVisibility(View.GONE);
					nutrition_recipes.setVisibility(View.GONE);
					tot.setVisibility(View.GONE);
					label.setVisibility(View.GONE);
					
					// When the user has no recipes, a count request fills the prompt through
					// recipeGroupsResponderTotal.
					new Nutrition_JSONInterface(Nutrition_Activity.this, recipeGroupsResponderTotal, 1, 1).execute();
					
				} else {

					ll.setVisibility(View.GONE);
					separator.setVisibility(View.VISIBLE);
					nutrition_recipes.setVisibility(View.VISIBLE);
					tot.setVisibility(View.VISIBLE);
					label.setVisibility(View.VISIBLE);
				}
			}
			new Nutrition_JSONInterface(Nutrition_Activity.this, nutritionStatsResponder).execute();
		}

		@Override
		public void myMealsSuccessFailure(String message) {
		}

		@Override
		public void myMealsSuccessFailure403() {
			_showLogin();
		}
	};

	protected Nutrition_JSONInterface.myMealListener recipeGroupResponder = new Nutrition_JSONInterface.myMealListener() {

		@Override
		public void myMealSuccess(Nutrition_GroupListItem m) {
			new Nutrition_JSONInterface(Nutrition_Activity.this, nutritionStatsResponder).execute();
			_showRecipe(m);
		}

		@Override
		public void myMealSuccessDeleteSuccess() {

		}

		@Override
		public void myMealSuccessFailure(String message) {
			new AlertDialog.Builder(Nutrition_Activity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getResources().getString(R.string.general_form_error))
					.setMessage(
							getResources().getString(R.string.nutrition_food_failure))
					.setPositiveButton(getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
					.show();
		}

		@Override
		public void myMealSuccessFailure403() {
			_showLogin();
			
		}
	};

	protected Nutrition_JSONInterface.myMealListener mealGroupResponder = new Nutrition_JSONInterface.myMealListener() {

		@Override
		public void myMealSuccess(Nutrition_GroupListItem m) {
			new Nutrition_JSONInterface(Nutrition_Activity.this, nutritionStatsResponder).execute();
			if (currentItem != null) {
				// A saved day entry that is not being added to passes its date, slot, ids and
				// portion count to the group, so saving the group adjusts that entry; a multiplier
				// of 2.5 becomes 2 portions. Otherwise currentItem is dropped.
				if (currentItem.getId() != 0 && _addMode != 1) {
					m.setDate(currentItem.getDate());
					m.setMealGroup(currentItem.getMealGroup());
					m.setId(currentItem.getId());
					m.setUnid(currentItem.getUnid());
					m.setPortionQuantity((int)currentItem.getMultiplier());
				} else {
					currentItem = null;
				}
			}
			currentGroup = m;
			// Type 0 shows as a meal and type 1 as a recipe. The matching from flag is set after
			// the show call, and a meal reached from the day log gets no save button.
			if (m.getType() == 0) {
				_showMeal(m);
				_fromMeals = 1;
				if (_fromNutrition == 1) {
					hideButtons(saveButton);	
				}				
			} else if  (m.getType() == 1) {
				_showRecipe(m);
				_fromRecipes = 1;					
				showButtons(saveButton);
			}
			if (_fromNutrition == 1) {
				_disableGroupInsideAdder(true);
			}
		}

		@Override
		public void myMealSuccessDeleteSuccess() {}

		@Override
		public void myMealSuccessFailure(String message) {
			new AlertDialog.Builder(Nutrition_Activity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getResources().getString(R.string.general_form_error))
					.setMessage(
							getResources().getString(R.string.nutrition_meal_failure))
					.setPositiveButton(getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
		}

		@Override
		public void myMealSuccessFailure403() {
			_showLogin();
			
		}
	};

	/**
	 * Replies to recipe saves from _saveGroupToDatabase are not acted on, except that a 403 leads
	 * to login.
	 */
	protected Nutrition_JSONInterface.myMealListener recipeReturnResponder = new Nutrition_JSONInterface.myMealListener() {

		@Override
		public void myMealSuccess(Nutrition_GroupListItem m) {
		}

		public void myMealSuccessDeleteSuccess() {
		}

		@Override
		public void myMealSuccessFailure(String message) {
		}

		@Override
		public void myMealSuccessFailure403() {
			_showLogin();
			
		}
	};

	/**
	 * Replies to meal saves from _saveGroupToDatabase and changeTitle are not acted on, except
	 * that a 403 leads to login.
	 */
	protected Nutrition_JSONInterface.myMealListener mealReturnResponder = new Nutrition_JSONInterface.myMealListener() {

		@Override
		public void myMealSuccess(Nutrition_GroupListItem m) {
		}

		public void myMealSuccessDeleteSuccess() {
		}

		@Override
		public void myMealSuccessFailure(String message) {
		}

		@Override
		public void myMealSuccessFailure403() {
			_showLogin();
			
		}
	};

	private void _adjustDate(int adj) {
		// currentItem is cleared on every day change or reload.
		currentItem = null;
		// A non-zero adj moves date by that many days and keeps its time of day; 0 reloads the
		// same day.
		if (adj != 0) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.DATE, adj);

			date = c.getTime();
		}

		// now is today at hour 0 and minute 0 but keeps the current seconds and milliseconds. A
		// date on an earlier day falls before it, so next and today are enabled; today's date,
		// still holding its time of day, falls after it, so both are disabled and the log cannot
		// move past today.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);

		Calendar givenDate = Calendar.getInstance();
		givenDate.setTime(date);

		if (now.equals(givenDate) || now.after(givenDate)) {
			next.setEnabled(true);
			today.setEnabled(true);
		} else {
			next.setEnabled(false);
			today.setEnabled(false);
		}
		_updateDate();

		// The day is requested as month/day/year with no zero padding. Calendar months count from
		// 0, hence the +1, so the fifth day of the third month is sent as 3/5/ followed by the
		// year; mnl handles the reply.
		new Nutrition_JSONInterface(Nutrition_Activity.this, mnl, ((givenDate
				.get(Calendar.MONTH) + 1)
				+ "/"
				+ (givenDate.get(Calendar.DAY_OF_MONTH))
				+ "/" + (givenDate.get(Calendar.YEAR)))).execute();
	}

	private void _updateDate() {
		// The suffix replaces the % placeholder after formatting, so day 22 gives 22nd; E and MMMM
		// give the weekday and month names in the default locale.
		String suffix = _getDayOfMonthSuffix(date.getDate());
		SimpleDateFormat sdf = new SimpleDateFormat("E, dd% MMMM yyyy");
		TextView dt = (TextView) findViewById(R.id.nutrition_date);
		dt.setText(sdf.format(date).replace("%", suffix));
	}

	/**
	 * Gives the English ordinal suffix for a day of the month: 1 gives st, 2 nd, 3 rd, 11 to 13
	 * th, 21 st, 22 nd, 23 rd, and all others th.
	 */
	private String _getDayOfMonthSuffix(final int n) {
		String s;
		if (n >= 11 && n <= 13) {
			s = "th";
		} else {
			switch (n % 10) {
			case 1:
				s = "st";
				break;
			case 2:
				s = "nd";
				break;
			case 3:
				s = "rd";
				break;
			default:
				s = "th";
				break;
			}
		}
		return s;
	}

	/**
	 * Shows the meals list screen and requests the meals; the reply fills the list through
	 * mealGroupsResponder.
	 */
	private void _showMyMeals() {
		if (depth != MY_MEALS) {
		depth = pushIn(mainView, MY_MEALS, R.string.nutrition_mymeals);
		}
		newButton.setOnClickListener(null);
		newButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_newMeal();
			}
		});
		// The new-meal button shows only when the list is not being used to pick a meal for the
		// day.
		if (_fromNutrition != 1) {

			showButtons(newButton);
		}
		hideButtons(overview, closeButton, saveButton);
		if (_editMode == 0) {
			hideButtons(back);
		}
		
		new Nutrition_JSONInterface(Nutrition_Activity.this, mealGroupsResponder,
				0, 0, 20, 0).execute();
	}

	/**
	 * Shows the empty new-meal form. Its add image creates a meal with the typed title, and
	 * mealGroupResponder then opens it; a blank title shows an error and sends nothing.
	 */
	private void _newMeal() {
		depth = pushIn(mainView, MEAL_NEW, R.string.nutrition_mymeals);
		showButtons(back);
		hideButtons(newButton);
		_disableGroupInsideAdder(false);
		EditText at = (EditText) findViewById(R.id.nutrition_meal_title);
		at.setText("");
		newMeal = (ImageView) findViewById(R.id.nutrition_meal_add_button);
		newMeal.setOnClickListener(null);
		newMeal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText at = (EditText) findViewById(R.id.nutrition_meal_title);
				String mealString = at.getText().toString();
				if (mealString.equals("")) {
					new AlertDialog.Builder(Nutrition_Activity.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(
									getResources().getString(R.string.general_form_error))
							.setMessage(
									getResources().getString(
											R.string.nutrition_meal_notitle))
							.setPositiveButton(
									getResources().getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				} else {
					_hideKeyboard(v);
					new Nutrition_JSONInterface(Nutrition_Activity.this,
							mealGroupResponder,
							new Nutrition_GroupListItem(mealString, 0, 0)).execute();
				}
			}

		});
	}

	/**
	 * Any dialog already tagged "dialog" is removed in the same transaction. The transaction goes
	 * on the back stack so back closes the dialog, and the answer comes to changeTitle.
	 */
	public void _editGroupTitle(String currentTitle) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		changeTitleFragment = Nutrition_ChangeTitle_Fragment.newInstance(currentTitle); 
		changeTitleFragment.show(ft, "dialog");
		imm.showSoftInput(recipeTitleEditor, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Same as _editGroupTitle for the quantity dialog, which also gets the position it was opened
	 * from; the answer comes to changeUserQuantity.
	 */
	public void _editQuantity(String currentQ, int pos) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		changeQuantityFragment = Nutrition_ChangeQuantity_Fragment.newInstance(currentQ, pos); 
		changeQuantityFragment.show(ft, "dialog");
		imm.showSoftInput(itemQuantityEditor, InputMethodManager.SHOW_IMPLICIT);
	}
	

	/**
	 * The item works out its multiplier from the typed quantity, then applies it with force and
	 * redraws. Null or empty input changes nothing, but the dialog is dismissed in every case.
	 */
	public void changeUserQuantity(String newQ) {
		if(newQ != null) {
			if (!newQ.equals("")) {
				float q = Float.parseFloat(newQ);
				currentItem.reverseCalcMultiplier(q);
				currentItem.changeQuantity(currentItem.getMultiplier(), true);
				// The multiplier becomes portions of the food as fetched, as after + and -.
				currentItem.resetMultiplierToTrue();
				Nutrition_Panel nip = (Nutrition_Panel) findViewById(R.id.nutrition_item_panel);
				nip.updateFromItem(currentItem);

				TextView t = (TextView) findViewById(R.id.nutrition_item_quantity);
				TextView s = (TextView) findViewById(R.id.nutrition_item_serving);

				t.setText(AADEUtil.DoubleToFraction(currentItem.getQuantity()));
				s.setText(AADEUtil.moreToQuantity(currentItem.getServing(), currentItem.getQuantity()));
			}
		}
		changeQuantityFragment.dismiss();		
	}
	
	/**
	 * Shows the new title on the recipe or meal screen, as editRecipeMeal says, and stores it on
	 * currentGroup. From the day log the group is saved directly through mealReturnResponder;
	 * otherwise _saveGroupToDatabase picks the path. A null title changes nothing, and the dialog
	 * is dismissed either way.
	 */
	public void changeTitle(String newTitle) {
		if(newTitle != null) {
			if (editRecipeMeal == 0) {
				editRecipeTitle.setText(newTitle);
			} else {
				editMealTitle.setText(newTitle);			
			}
			currentGroup.setTitle(newTitle);
			if (_fromNutrition == 1) {			
				new Nutrition_JSONInterface(Nutrition_Activity.this, mealReturnResponder, currentGroup).execute();
			} else {
				_saveGroupToDatabase();
			}
		} 
		changeTitleFragment.dismiss();		
	}

	
	
	
	/**
	 * Shows m's title, totals and foods. It pushes the meal screen only if it is not already
	 * there, leaves back as the only titlebar button, and files currentItem under m so a food
	 * being added lands in this meal.
	 */
	public void _showMeal(Nutrition_GroupListItem m) {
		_fromRecipes = 0;
		currentGroup = m;
		fromIntent = false;
		if (depth != MEAL_ITEM) {
			depth = pushIn(mainView, MEAL_ITEM, R.string.nutrition_meal);
		}
		hideAllButtons();
		showButtons(back);		
		if (currentItem != null && currentGroup != null) {
			currentItem.setNutritionGroup(currentGroup.getId());
		}
		// From the day log the meal is read-only, with no add button and no delete on its foods.
		_disableGroupInsideAdder(_fromNutrition == 1);
		TextView mt = (TextView) findViewById(R.id.nutrition_meal_detail_title);
		mt.setText(m.getTitle());
		Nutrition_Panel nip = (Nutrition_Panel) findViewById(R.id.nutrition_meal_detail_panel);
		nip.setCallback(new Nutrition_Panel.helpCallback() {
			@Override
			public void helpClicked(String p) {
				_showHelp(p);
			}
		});
		nip.updateFromItem(m);
		mealDetailAdapter.update(m.getFoods());
		
	}

	/**
	 * The lists work one of two ways: for picking a meal or recipe to add to the day (add buttons
	 * shown, deletion off) or for managing them (add buttons hidden, deletion on).
	 */
	private void _disableMealAdder(boolean hide) {
		if (hide) {
			madd.setVisibility(View.GONE);
			radd.setVisibility(View.GONE);
			mealsAdapter.setDeletable(true);
			recipesAdapter.setDeletable(true);
		} else {
			madd.setVisibility(View.VISIBLE);
			radd.setVisibility(View.VISIBLE);
			mealsAdapter.setDeletable(false);
			recipesAdapter.setDeletable(false);
		}
	}

	/**
	 * true hides the add-food buttons inside meals and recipes and turns off deleting their foods;
	 * false restores both.
	 */
	private void _disableGroupInsideAdder(boolean hide) {
		Button ma = (Button)findViewById(R.id.meal_add);
		Button ra = (Button)findViewById(R.id.recipe_add);
		if (hide) {
			ma.setVisibility(View.GONE);
			ra.setVisibility(View.GONE);
			mealDetailAdapter.setDeletable(false);
			recipeDetailAdapter.setDeletable(false);
		} else {
			ma.setVisibility(View.VISIBLE);
			ra.setVisibility(View.VISIBLE);
			mealDetailAdapter.setDeletable(true);
			recipeDetailAdapter.setDeletable(true);
		}
	}
	/**
	 * Resets the notes and share switch, empties the list and scrolls back to its top, then
	 * requests the first page of _recipeType recipes for recipeGroupsResponder.
	 */
	private void _showRecipes() {
		_clearRecipeNotes();
		recipesAdapter.clear();
		nutrition_recipes.setSelectionAfterHeaderView();
		new Nutrition_JSONInterface(Nutrition_Activity.this, recipeGroupsResponder, 1, _recipeType, 100, 0).execute();
	}

	/**
	 * The tag mirrors the switch, "1" for on and "0" for off. A normal tap flips the icon and
	 * currentGroup's status together; forceOn only turns the icon on, for a group already shared,
	 * and leaves the status alone.
	 */
	private void handleShared(View v, boolean forceOn) {
		ImageView cs = (ImageView) v
				.findViewById(R.id.nutrition_recipe_notesswitch);
		if (forceOn) {
			cs.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tick));
			cs.setTag("1");
		} else {
			if (cs.getTag().equals("0")) {
				cs.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tick));
				currentGroup.setStatus(1);
				cs.setTag("1");
			} else {
				cs.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tick_ghost));
				currentGroup.setStatus(0);
				cs.setTag("0");
			}
		}
	}
	
	/**
	 * Turns the switch icon off without touching any group's status, as _clearRecipeNotes does
	 * before a recipe list is shown.
	 */
	private void handleShared(View v) {
		ImageView cs = (ImageView) v
				.findViewById(R.id.nutrition_recipe_notesswitch);
			cs.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tick_ghost));
			cs.setTag("0");
	}	

	/**
	 * Shows the empty new-recipe form. Its add image creates a recipe with the typed title, and
	 * recipeGroupResponder then opens it; a blank title shows an error and sends nothing.
	 */
	private void _newRecipe() {
		depth = pushIn(mainView, RECIPE_NEW, R.string.nutrition_recipes);
		showButtons(back);
		hideButtons(newButton);
		_disableGroupInsideAdder(false);
		EditText at = (EditText) findViewById(R.id.nutrition_recipe_title);
		at.setText("");
		newMeal = (ImageView) findViewById(R.id.nutrition_recipe_add_button);
		newMeal.setOnClickListener(null);
		newMeal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText at = (EditText) findViewById(R.id.nutrition_recipe_title);
				String mealString = at.getText().toString();

				if (mealString.equals("")) {
					new AlertDialog.Builder(Nutrition_Activity.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(
									getResources().getString(R.string.general_form_error))
							.setMessage(
									getResources().getString(
											R.string.nutrition_recipe_notitle))
							.setPositiveButton(
									getResources().getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				} else {
					_hideKeyboard(v);
					new Nutrition_JSONInterface(Nutrition_Activity.this,
							recipeGroupResponder,
							new Nutrition_GroupListItem(mealString, 0, 1)).execute();
				}
			}
		});
	}

	/**
	 * Dims the meals and recipes icons to alpha 70 of 255 and lightens their labels, or restores
	 * them. mutate() gives each icon its own drawable state, so the alpha change does not reach
	 * other views that use the same image.
	 */
	private void _disableMealRecipe(boolean dimmed) {
		ImageView mealsIcon = (ImageView) findViewById(R.id.nutrition_search_meals);
		ImageView recipesIcon = (ImageView) findViewById(R.id.nutrition_search_recipes);
		TextView mealsText = (TextView) findViewById(R.id.nutrition_search_meals_text);
		TextView recipesText = (TextView) findViewById(R.id.nutrition_search_recipes_text);

		if (dimmed) {
			mealsIcon.getDrawable().mutate().setAlpha(70);
			mealsIcon.invalidate();
			recipesIcon.getDrawable().mutate().setAlpha(70);
			recipesIcon.invalidate();

			mealsText.setTextColor(getResources().getColor(
					R.color.aade_lorange));
			recipesText.setTextColor(getResources().getColor(
					R.color.aade_lorange));
		} else {
			mealsIcon.getDrawable().mutate().setAlpha(255);
			mealsIcon.invalidate();
			recipesIcon.getDrawable().mutate().setAlpha(255);
			recipesIcon.invalidate();

			mealsText.setTextColor(getResources()
					.getColor(R.color.aade_orange));
			recipesText.setTextColor(getResources().getColor(
					R.color.aade_orange));
		}
	}

	/**
	 * Slides the notes editor up over the recipe, and a shared group forces the switch on. Only
	 * the user's own recipe opened outside the day log gets a save button; otherwise only close
	 * shows.
	 */
	private void _showRecipeNotes() {
		if (depth != RECIPE_NOTES) {
			depth = flipUp(mainView, RECIPE_NOTES, R.string.nutrition_recipe_notes_titlebar);
		}
		
		if (currentGroup.getStatus() == 1) {
			LinearLayout shareswitch = (LinearLayout) findViewById(R.id.nutrition_recipe_notesswitch_panel);
			handleShared(shareswitch, true);
		}
		if (_fromNutrition == 1) {
			hideButtons(saveButton);
			showButtons(closeButton);
		} else {
			if (_recipeType != 1) {
				showButtons(saveButton);
				hideButtons(closeButton);
			} else {
				hideButtons(saveButton);
				showButtons(closeButton);	
			}
		}
	}

	public void _showRecipe(Nutrition_GroupListItem r) {
		_fromMeals = 0;
		fromIntent = false;
		currentGroup = r;
		// r is reset through makeOne before portions and quantity are applied below.
		r.makeOne();
		LinearLayout sharePanel = (LinearLayout) findViewById(R.id.nutrition_recipe_notesswitch_panel);
		TextView servings = (TextView)findViewById(R.id.recipe_item_serving);
		TextView serves = (TextView)findViewById(R.id.recipe_item_serves);
		EditText at = (EditText) findViewById(R.id.nutrition_recipe_notes);

		// The user's own recipe opened outside the day log is editable: the notes editor is on,
		// the share switch and the tap-for-notes link show, and the serves line replaces the
		// servings line.
		if (_recipeType != 1 && _fromNutrition != 1) {
			at.setEnabled(true);
			_disableGroupInsideAdder(false);
			sharePanel.setVisibility(View.VISIBLE);
			serves.setVisibility(View.VISIBLE);
			servings.setVisibility(View.GONE);
			SpannableString ss = new SpannableString(
					getResources().getString(R.string.nutrition_recipe_tapnotes));
			setSpanOnLink(ss, getResources().getString(
					R.string.nutrition_recipe_tapnotes), new ClickableSpan() {
				@Override
				public void onClick(View textView) {
					_showRecipeNotes();
				}
			});
			tapNotes.setText(ss);
			tapNotes.setMovementMethod(LinkMovementMethod.getInstance());
			tapNotesImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_showRecipeNotes();
				}
			});
			tapNotes.setVisibility(View.VISIBLE);
			tapNotesImg.setVisibility(View.VISIBLE);

			_updateRecipeNotesOnScreen(r);
		} else {
			// Community recipes and recipes from the day log are read-only and show servings.
			// Their notes link is hidden when the notes hold only blanks and line breaks.
			_disableGroupInsideAdder(true);
			sharePanel.setVisibility(View.GONE);
			at.setEnabled(false);
			if (_recipeType == 1) {
				hideButtons(saveButton);

				
			}
			if (_fromNutrition == 1 || _recipeType == 1) {
				serves.setVisibility(View.GONE);
				servings.setVisibility(View.VISIBLE);

				if (r.getNotes().replace("\n", "").trim().equals("")) {
					tapNotes.setText(getResources().getString(
							R.string.nutrition_recipe_nonotes));
					tapNotes.setTextColor(getResources().getColor(
							R.color.aade_orange));
					tapNotes.setOnClickListener(null);
					tapNotesImg.setOnClickListener(null);
					tapNotes.setVisibility(View.GONE);
					tapNotesImg.setVisibility(View.GONE);
				} else {
					_updateRecipeNotesOnScreen(r);
					tapNotes.setVisibility(View.VISIBLE);
					tapNotesImg.setVisibility(View.VISIBLE);
				}
			}
		}
		if (depth != RECIPE_ITEM) {
			depth = pushIn(mainView, RECIPE_ITEM, R.string.nutrition_recipe_label);
		}
		hideButtons( cancel, newButton, overview);
		showButtons(back);
		if (_recipeType == 0 && _fromNutrition != 1) {
			showButtons(saveButton);
		} else {
			hideButtons(saveButton);
		}
		// Portions are set from the recipe's own quantity with force. Then, for community or day
		// recipes with a positive _recipe_multiplier, the quantity is scaled by the portion count.
		r.changePortion(r.getQuantity(), true);
		
		if ((_recipeType == 1 || _fromNutrition == 1) && _recipe_multiplier > 0) {
			r.changeQuantity(r.getPortionQuantity(), true);
		}
		
		// From the day log, a recipe being added (_editMode 1) starts at quantity 1, while an
		// entry being viewed shows its logged portions, for example 2 for an entry logged twice.
		if (_addMode == 0 && _fromNutrition == 1 && _editMode == 1) {
			r.setQuantity(1);			
		} else if (_addMode == 0 && _fromNutrition == 1 && _editMode == 0) {
			r.setQuantity(_recipe_multiplier);
		}
		
		TextView t = (TextView) findViewById(R.id.recipe_item_quantity);
		t.setText("" + r.getQuantity());

		if (r.getNotes() != null) {
			if (r.getNotes().trim().equals("")) {
				_updateRecipeNotesOnScreen(r);
			}
		}
		TextView mt = (TextView) findViewById(R.id.nutrition_recipe_detail_title);
		mt.setText(r.getTitle());

		Nutrition_Panel nip = (Nutrition_Panel) findViewById(R.id.nutrition_recipe_detail_panel);
		nip.setCallback(new Nutrition_Panel.helpCallback() {
			@Override
			public void helpClicked(String p) {
				_showHelp(p);
			}
		});

		nip.updateFromItem(r);
		recipeDetailAdapter.update(r.getFoods());
		// Community recipes never allow adding foods; their quantity controls show only when the
		// recipe came from the day log.
		if (_recipeType == 1) {
			_disableGroupInsideAdder(true);
			if (_fromNutrition == 0) {
				rqAdjust.setVisibility(View.GONE);
			} else {
				rqAdjust.setVisibility(View.VISIBLE);
			}
		} else {
			rqAdjust.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns the share switch off and empties the notes editor, so one recipe's notes do not show
	 * on the next.
	 */
	private void _clearRecipeNotes() {
		LinearLayout shareswitch = (LinearLayout) findViewById(R.id.nutrition_recipe_notesswitch_panel);
		handleShared(shareswitch);
		EditText at = (EditText) findViewById(R.id.nutrition_recipe_notes);
		at.setText("");
	}

	/**
	 * Notes longer than 40 characters show their first 40 followed by " ...", so a 55-character
	 * note loses its last 15. A read-more link on the next line opens the notes, and the full text
	 * goes into the editor. Null notes change nothing.
	 */
	private void _updateRecipeNotesOnScreen(Nutrition_GroupListItem r) {
		String trunc = r.getNotes();
		if (r.getNotes() != null) {
			if (trunc.length() > 40) {
				trunc = trunc.substring(0, 40) + " ...";
			}
			SpannableString ss = new SpannableString(trunc + "\n"
					+ getResources().getString(R.string.nutrition_recipe_notes_readmore));

			setSpanOnLink(ss, getResources().getString(
					R.string.nutrition_recipe_notes_readmore),
					new ClickableSpan() {
						@Override
						public void onClick(View textView) {
							_showRecipeNotes();
						}
					});
			tapNotes.setText(ss);
			tapNotes.setMovementMethod(LinkMovementMethod.getInstance());
			tapNotes.setTextColor(getResources().getColor(R.color.aade_black));
			EditText at = (EditText) findViewById(R.id.nutrition_recipe_notes);
			at.setText(r.getNotes());
		}
	}

	/**
	 * Fetches a help page by its id; helpListener shows it.
	 */
	public void _showHelp(String helpId) {
		new SimpleText_JSONInterface(Nutrition_Activity.this, helpListener,
				helpId).execute();
	}

	// Help text listener
	protected SimpleText_JSONInterface.simpleTextResponder helpListener = new SimpleText_JSONInterface.simpleTextResponder() {
		@Override
		public void simpleTextSuccess(SimpleText_ListItem result) {
			helpTitle.setText(result.getTitle());
			helpBody.loadDataWithBaseURL("same://ur/l/tat/does/not/work", result.getBody(), "text/html", "utf-8", null);
			helpBody.scrollTo(0, 0);
			hideButtons(new Button[] { saveButton, cancel, overview, back });
			showButtons(closeButton);
			flipUp(helpFlipper, 1, R.string.nutrition_learnabout);
		}

		@Override
		public void simpleTextSuccess(ArrayList<SimpleText_ListItem> result) {

		}

		@Override
		public void simpleTextFailure(String message) {
		}

		@Override
		public void simpleTextFailure403() {
			_showLogin();
		}
	};

	@Override
	protected boolean _handleBackCommon() {
		_addToNutrition = 0;
		if (isInFacebook()) {
			closeDown(1, R.string.profile_titleBar, true);
			hideButtons(new Button[] { cancel });
			showButtons(new Button[] { profileSave });
		} else if (fromIntent == true && !isInProfile()
				&& (mainView.getDisplayedChild() == 3 || mainView
						.getDisplayedChild() == 6)) {
			// The meals or recipes list (children 3 and 6), when opened from elsewhere, returns
			// straight to the day view.
			showButtons(new Button[] { overview });
			hideButtons(new Button[] { back, closeButton, newButton, cancel,
					saveButton });
			depth = backupView(mainView, 0, R.string.titlebar_title_nutrition);
			fromIntent = false;

		} else if (isInProfile() && AADEHealth.myProfile.getToken().equals("")) {
			// Without a token, back from the profile goes to login, and the current titlebar is
			// not stored.
			_dontStoreTitlebar = true;
			_showLogin();
		} else if (isInProfile() && !AADEHealth.myProfile.getToken().equals("")) {
			// With a token, the profile closes back to the previous titlebar and its buttons.
			closeDown(0, getPreviousTitlebar(), true);
			hideAllButtons();
			showButtons(giveLastButtons());
		} else if (helpFlipper.getDisplayedChild() == 1) {
			// Closing help restores the buttons of the screen beneath: overview on the day view,
			// back on the overview, meal and recipe screens, and save as the mode flags allow.
			if (mainView.getDisplayedChild() == 0) {
				showButtons(new Button[] { overview });
			}
			if (mainView.getDisplayedChild() == MY_OVERVIEW
					|| mainView.getDisplayedChild() == MEAL_ITEM 
					|| mainView.getDisplayedChild() == RECIPE_ITEM) {
				showButtons(new Button[] { back });
			}
			if (_fromNutrition == 1 && _fromMeals == 1) {
				hideButtons(saveButton);
			} else if ((_fromNutrition == 1 || _fromMeals == 1)
					&& _editMode != 1) {
				showButtons(saveButton);
			} else {
				hideButtons(saveButton);
			}
			closeDown(helpFlipper, 0, getPreviousTitlebar());
			hideButtons(new Button[] { closeButton });
		} else if (mainView.getDisplayedChild() > 0) {
			// Leaving the notes returns to the recipe, with save only for the user's own recipe
			// opened outside the day log.
			if (mainView.getDisplayedChild() == RECIPE_NOTES) {
				depth = closeDown(mainView, RECIPE_ITEM, R.string.nutrition_recipes);
				hideButtons(closeButton);
				if (_recipeType != 1 && _fromNutrition != 1) {
					showButtons(saveButton);
				} else {
					hideButtons(saveButton);
				}
			} else if (mainView.getDisplayedChild() == RECIPE_ITEM) {
				// A recipe viewed from the day log returns to the reloaded day view with the
				// recipe flags cleared; otherwise back returns to the recipe list, which is
				// reloaded.
				if (_fromNutrition == 1 && _editMode != 1) {
					showButtons(overview);
					hideButtons(back, saveButton, cancel, closeButton, newButton);
					depth = backupView(mainView, MY_NUTRITION,
							R.string.titlebar_title_nutrition);
					currentItem = null;
					_adjustDate(0);
					currentGroup = null;
					_fromNutrition = 0;
					_fromRecipes = 0;
				} else {
					depth = backupView(mainView, MY_RECIPES, R.string.nutrition_recipes);
					hideButtons(cancel, saveButton);
					if (_recipeType == 1) {
						hideButtons(newButton);
					} else {
						showButtons(newButton);
					}
					_showRecipes();
				}
			} else if (mainView.getDisplayedChild() == RECIPE_NEW) {
				// Leaving the new-recipe form returns to the recipe list with the inner add
				// controls restored.
				depth = backupView(mainView, MY_RECIPES, R.string.nutrition_recipes);
				hideButtons(cancel, saveButton);
				showButtons(newButton);
				_disableGroupInsideAdder(false);
			} else if (mainView.getDisplayedChild() == MEAL_ITEM) {
				// A meal opened from the day view, or picked from the day log without editing,
				// returns to the reloaded day view. Otherwise back returns to the meals list,
				// which is reloaded, and outside the day log the meal flag is cleared.
				if ((_editMode == 0 && _fromMeals == 0)
						|| (_fromNutrition == 1 && _fromMeals == 1 && _editMode != 1)) {
					showButtons(overview);
					hideButtons(back, saveButton, cancel, closeButton, newButton);
					depth = backupView(mainView, MY_NUTRITION,
							R.string.titlebar_title_nutrition);
					// nutrition item
					_adjustDate(0);
					currentItem = null;
					currentGroup = null;
					_fromNutrition = 0;
					_fromMeals = 0;
				} else {
					// meal item
					depth = backupView(mainView, MY_MEALS, R.string.nutrition_mymeals);
					hideButtons(cancel, saveButton);
					showButtons(newButton);
					if (_fromNutrition != 1) {
						_fromMeals = 0;
						_disableGroupInsideAdder(false);
					}
					_showMyMeals();
				}
			} else if (mainView.getDisplayedChild() == MEAL_NEW) {
				// Leaving the new-meal form returns to the meals list with the inner add controls
				// restored.
				depth = backupView(mainView, MY_MEALS, R.string.nutrition_mymeals);
				showButtons(newButton);
				_disableGroupInsideAdder(false);
			} else if (mainView.getDisplayedChild() == MY_RECIPES) {
				// Without editing, the recipe list returns to the day view. When the list was
				// opened from a search it returns to a cleared search and leaves add mode.
				if (_editMode == 0) {
					showButtons(overview);
					hideButtons(back, newButton);
					depth = backupView(mainView, MY_NUTRITION,
							R.string.titlebar_title_nutrition);
					_adjustDate(0);
					currentItem = null;
					currentGroup = null;
				} else {
					depth = backupView(mainView, NUTRITION_SEARCH,
							R.string.nutrition_search_titlebar);
					hideButtons(newButton);
					_addMode = 0;
					_disableMealRecipe(false);
					_clearNutritionix();
				}
			} else if (mainView.getDisplayedChild() == 5) {
				// manual entry
				depth = backupView(mainView, NUTRITION_SEARCH,
						R.string.nutrition_search_titlebar);
			    // Back from manual entry returns to a cleared search screen.
			    _clearNutritionix(); 
			} else if (mainView.getDisplayedChild() == MY_OVERVIEW) {
					// The overview returns to the day view without reloading it.
					depth = backupView(mainView, MY_NUTRITION,
							R.string.titlebar_title_nutrition);
					showButtons(overview);
					hideButtons(back, newButton, saveButton);

			} else if (mainView.getDisplayedChild() == MY_MEALS) {
				// The meals list returns to the day view unless it was opened from a search or
				// inside a meal flow; in that case it returns to a cleared search, leaves add mode
				// and clears the meal flag.
				if (_editMode == 0 && _fromMeals == 0) {
					showButtons(overview);
					hideButtons(back, saveButton, newButton);
					depth = backupView(mainView, MY_NUTRITION,
							R.string.titlebar_title_nutrition);
					_adjustDate(0);
					currentItem = null;
					currentGroup = null;
				} else {
					hideButtons(newButton, saveButton, overview, cancel,
							newButton);
					depth = backupView(mainView, NUTRITION_SEARCH,
							R.string.nutrition_search_titlebar);
					_addMode = 0;
					_disableMealRecipe(false);
					_fromMeals = 0;					
					_clearNutritionix();
				}
			} else if (mainView.getDisplayedChild() == NUTRITION_ITEM) {
				// A food reached from a search for the day returns to the search. A food inside a
				// recipe returns to the recipe, and one inside a meal returns to the meal, each
				// leaving add mode. Any other food returns to the search, or to the reloaded day
				// view when it was opened from the day log.
				if (_editMode == 1 && _fromNutrition == 1) {
					// nutrition item
					depth = backupView(mainView, NUTRITION_SEARCH,
							R.string.nutrition_search_titlebar);
				} else if ((_fromRecipes == 1 && _fromNutrition == 1) || (_fromRecipes == 1 && _addMode == 1)) {
					
					// When the recipe screen comes back, save shows only for a recipe that is not
					// from the community.
					depth = backupView(mainView, RECIPE_ITEM, R.string.nutrition_recipes);
					hideButtons(cancel, newButton, saveButton);

					if ((_fromNutrition == 1 && _editMode == 0 && _fromRecipes == 1)
								|| (_addMode == 1 && _fromRecipes == 1)) 
					{
						
						if (_recipeType == 1) {
							hideButtons(saveButton);
						} else {
							showButtons(saveButton);	
						}					
					}
					_addMode = 0;
					_disableMealRecipe(false);
					
					currentItem = null;

				} else if ((_fromMeals == 1 && _fromNutrition == 1)
						|| _fromMeals == 1) {					
					// meal item
					depth = backupView(mainView, MEAL_ITEM,
							R.string.nutrition_mymeals);
					hideButtons(cancel, newButton, saveButton);
					_addMode = 0;
					_disableMealRecipe(false);
					if (_fromNutrition != 1) {
						_disableGroupInsideAdder(false);						
					}
					currentItem = null;
					
				} else {
					// search
					if (_fromNutrition == 0) {
						hideButtons(newButton, saveButton, overview, cancel);
							depth = backupView(mainView, NUTRITION_SEARCH,
							R.string.nutrition_search_titlebar);
						_clearNutritionix();
					} else {
						// mynutrition
						_fromNutrition = 0;
						showButtons(overview);
						hideButtons(back, saveButton, newButton);
						depth = backupView(mainView, MY_NUTRITION,
								R.string.titlebar_title_nutrition);
						_adjustDate(0);
						currentItem = null;
						currentGroup = null;
					}
				}
			} else if (mainView.getDisplayedChild() == NUTRITION_SEARCH) {
				// A search started inside a meal or recipe returns to that group and leaves add
				// mode; any other search returns to the reloaded day view.
				if (_addMode == 1) {					
					if (_fromRecipes == 1) {
						depth = backupView(mainView, RECIPE_ITEM,
								R.string.nutrition_recipes);
					} else {
						depth = backupView(mainView, MEAL_ITEM,
								R.string.nutrition_mymeals);
					}

					hideButtons(cancel, newButton);
					_addMode = 0;
					_disableMealRecipe(false);
				} else {
					// mynutrition
					showButtons(overview);
					_adjustDate(0);
					hideButtons(back, newButton, saveButton);
					depth = backupView(mainView, MY_NUTRITION,
							R.string.titlebar_title_nutrition);
					currentItem = null;
					currentGroup = null;
				}
			}
		} else {
			// The day view is the root screen, so back there closes the activity.
			finish();
		}
		return true;
	}

	/**
	 * Switches screens from the side menu: switchId 4 opens the meals list for managing, 5 the
	 * recipes list, and any other value the day view. Each needs a login token, and without one
	 * login shows instead.
	 */
	@Override
	protected void withinActivitySwitch(int switchId, String touched) {
		super.withinActivitySwitch(switchId, touched);
		// Marks the list as opened from elsewhere, so back from it returns straight to the day
		// view.
		fromIntent = true;
		if (switchId == 4) {
			if (AADEHealth.myProfile.getToken().equals("")) {
				_showLogin();
			} else {
				_editMode = 0;
				_fromMeals = 1;
				_fromNutrition = 0;
				_disableMealAdder(true);
				hideButtons(profileSave);
				_disableGroupInsideAdder(false);
				_showMyMeals();
				mTracker.send(new HitBuilders.EventBuilder()
			    	.setCategory("Nutrition")
			    	.setAction("Meals")
			    	.setLabel("MyMeals")
			    	.build());
				Log.v("mTracker", "nutrition->meals->mymeals");
			}
		} else if (switchId == 5) {
			if (AADEHealth.myProfile.getToken().equals("")) {
				_showLogin();
			} else {
				_editMode = 0;
				_fromRecipes = 1;
				_fromNutrition = 0;
				_disableMealAdder(true);
				_disableGroupInsideAdder(false);
				hideButtons(profileSave);
				_showRecipes();	
				mTracker.send(new HitBuilders.EventBuilder()
		    	.setCategory("Nutrition")
		    	.setAction("Meals")
		    	.setLabel("Recipies")
		    	.build());
				
				Log.v("mTracker", "nutrition->meals->recipes");
			}
		} else {
			if (AADEHealth.myProfile.getToken().equals("")) {
				_showLogin();
			} else {
				hideButtons(new Button[] { back, newButton, cancel, profileSave });
				showButtons(new Button[] { overview });
				if (mainView.getDisplayedChild() != MY_NUTRITION) {
					depth = pushIn(mainView, MY_NUTRITION,
							R.string.titlebar_title_nutrition);
				}
			}
		}
	}

	/**
	 * Hides the new and overview buttons, which do not apply on the profile screen.
	 */
	@Override
	public void showMyProfileSuccess() {
		super.showMyProfileSuccess();
		hideButtons(newButton, overview);
	}

	/**
	 * Hides the new and overview buttons, which do not apply on the login screen.
	 */
	@Override
	public void _showLogin() {
		super._showLogin();
		hideButtons(newButton, overview);
	}

	/**
	 * Restarts the app first if its shared state was lost. Without a token login shows; otherwise
	 * intent extras may open the meals or recipes list. The shared datasource is opened if there
	 * is none.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkForRestart();
		if (AADEHealth.myProfile.getToken().equals("")) {
			_showLogin();
		} else {
			_checkIntents(getIntent());
		}
		if (AADEHealth.datasource == null) {
			AADEHealth.datasource = new AADEDatasource(this);
			AADEHealth.datasource.open();
		}
	}
	
	/**
	 * Storing the new intent lets onResume's _checkIntents see its extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
 	    super.onNewIntent(intent);
 	    setIntent(intent);
    }	

	/**
	 * Empties the query text and the hit list and refreshes the adapter; the list object itself
	 * stays the same.
	 */
	private void _clearNutritionix() {
		searchBox.setText("");
		NutritionixSearchResults.clear();
		NutritionixSearchAdapter.update(NutritionixSearchResults);
	}
	
	/**
	 * A meals or recipes extra opens that list for managing, or login when there is no token. The
	 * extra is then removed so a later resume does not open the list again.
	 */
	private void _checkIntents(Intent i) {

		if (i.getIntExtra("meals", -1) > -1) {

			if (AADEHealth.myProfile.getToken().equals("")) {
				_showLogin();
			} else {
				_fromMeals = 1;
				_editMode = 0;
				hideButtons(profileSave);
				_disableMealAdder(true);
				_disableGroupInsideAdder(false);
				_showMyMeals();
			}
			fromIntent = true;
			i.removeExtra("meals");
		} else if (i.getIntExtra("recipes", -1) > -1) {

			if (AADEHealth.myProfile.getToken().equals("")) {
				_showLogin();
			} else {
				_fromRecipes = 1;
				hideButtons(profileSave);
				_editMode = 0;
				_disableMealAdder(true);
				_disableGroupInsideAdder(false);
				_showRecipes();			
			}
			fromIntent = true;
			i.removeExtra("recipes");
		}
	}

	/**
	 * After login, reloads the day and rebuilds the menu.
	 */
	@Override
	protected void _afterLogin() {
		_adjustDate(0);
		setUpMenu();
		_closeDrawer();		
	}
	
	
	/**
	 * When the shared information or preferences are missing or empty, saves Nutrition as the last
	 * activity, restarts the app and closes this screen.
	 */
	@Override
	protected void checkForRestart() {
		if (AADEHealth.informationArray == null || AADEHealth.prefs == null || AADEHealth.informationArray.size() == 0) {
			SharedPreferences sp = getSharedPreferences("AADEHealth", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("LAST_ACTIVITY","Nutrition");
			editor.commit();
			AADEUtil.restartApp();
			finish();
		}
	}
	
	/**
	 * Pages the recipe list as it scrolls. loading starts true, so the first call only records the
	 * starting row count. After that, when the rows left below the view are within
	 * visibleThreshold, the next page of _recipeType recipes is requested and loading waits for
	 * the count to grow.
	 */
	public class Recipes_EndlessScrollListener implements AbsListView.OnScrollListener {

	    /**
	     * Rows left below the view that trigger the next page.
	     */
	    private int visibleThreshold = 10;
	    private int currentPage = 0;
	    private int previousTotal = 0;
	    private boolean loading = true;

	    public Recipes_EndlessScrollListener() {
	    }
	    
	    /**
	     * Starts paging again from the first page; loading is left as it is.
	     */
	    public void reset() {
	    	currentPage = 0;
	    	previousTotal = 0;   		
	    }
	    
	    Recipes_EndlessScrollListener(int visibleThreshold) {
	        this.visibleThreshold = visibleThreshold;
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                         int totalItemCount) {
	        // A larger row count means the last requested page arrived. For example, a first page
	        // of 20 rows sets previousTotal to 20 and currentPage to 1.
	        if (loading) {
	            if (totalItemCount > previousTotal) {
	                loading = false;
	                previousTotal = totalItemCount;
	                currentPage++;
	            }
	        } 
	        
	        if (totalItemCount - visibleItemCount <= (visibleThreshold + firstVisibleItem)) {
	        }
	        

	        // With 100 rows, 8 visible and the first visible at 85, 100 - 8 = 92 is at most 10 +
	        // 85 = 95, so the next page is requested for recipeGroupsResponderUpdate.
	        if (!loading && (totalItemCount - visibleItemCount)<=(visibleThreshold + firstVisibleItem)) {
		    	new Nutrition_JSONInterface(Nutrition_Activity.this, recipeGroupsResponderUpdate, 1, _recipeType, 20, currentPage).execute();
	            loading = true;
	        }
	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }
	    
	}
	
	/**
	 * Child indices of mainView that depth and the back handling compare against; the manual-entry
	 * screen is child 5 and is used by number.
	 */
	public static final int NUTRITION_ITEM = 2;
	public static final int MEAL_NEW = 7;
	public static final int MEAL_ITEM = 8;
	public static final int MY_MEALS = 3;
	public static final int NUTRITION_SEARCH = 1;
	public static final int MY_NUTRITION = 0;
	public static final int RECIPE_NEW = 9;
	public static final int RECIPE_ITEM = 10;
	public static final int RECIPE_NOTES = 11;
	public static final int MY_OVERVIEW = 4;
	public static final int MY_RECIPES = 6;

	
	
}
