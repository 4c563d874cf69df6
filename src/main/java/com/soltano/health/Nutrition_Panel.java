package com.soltano.health;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <code>Nutrition_Panel</code> is a panel object that displays the 4 major nutrients as well
 * as their daily recommended values (RDA).
 *
 */
public class Nutrition_Panel extends LinearLayout {
	
	/**
	 * Receives the help key of the tapped box: "HelpCalories", "HelpCarbs", "HelpSodium" or
	 * "HelpFat".
	 */
	public interface helpCallback {
		public void helpClicked(String help);
	}
	
	private Context context;
	
	private LinearLayout box1,
							box2,
							box3,
							box4;
	
	
	private TextView calories, carbs, fat, sodium, rda_calories, rda_carbs, rda_fat, rda_sodium;
	
	private int rda;
	private String tag;
	
	private int multiplier;

	private helpCallback callback;
	
	/**
	 * Constructor to initialize the panel object
	 * @param context The context from the parent Activity
	 * @param attrs Attributes used in the xml declaration of the Panel
	 */
	public Nutrition_Panel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize settings for panel
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 10, 10, 10);
		
		this.context = context;
		
		// Inflate the layout of the panel and make a reference to it
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_nutritionpanel, this, true);
		
		// The layout must define every id looked up below, or the casts and the listener setup
		// fail during construction.
		calories = (TextView) findViewById(R.id.nutritionbox_1_2);
		carbs = (TextView) findViewById(R.id.nutritionbox_2_2);
		sodium = (TextView) findViewById(R.id.nutritionbox_3_2);
		fat = (TextView) findViewById(R.id.nutritionbox_4_2);
		
		rda_calories = (TextView) findViewById(R.id.nutritionbox_1_4);
		rda_carbs = (TextView) findViewById(R.id.nutritionbox_2_4);
		rda_sodium = (TextView) findViewById(R.id.nutritionbox_3_4);
		rda_fat = (TextView) findViewById(R.id.nutritionbox_4_4);
		
		box1 = (LinearLayout) findViewById(R.id.nutritionbox_1);
		box2 = (LinearLayout) findViewById(R.id.nutritionbox_2);
		box3 = (LinearLayout) findViewById(R.id.nutritionbox_3);
		box4 = (LinearLayout) findViewById(R.id.nutritionbox_4);
		
		// These listeners call the callback without a null check, so setCallback must run before
		// any box can be tapped.
		box1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.helpClicked("HelpCalories");
			}
			
		});
		
		box2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.helpClicked("HelpCarbs");
			}
			
		});
		
		box3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.helpClicked("HelpSodium");
			}
			
		});
		
		box4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.helpClicked("HelpFat");
			}
			
		});
	}
	
	/**
	 * This overload sends values to the setters without any milligram-to-gram conversion.
	 */
	public void updateFromItem(Nutrition_GroupListItem item) {
		setCalories(item.getCalories());
		setCarbs(item.getCarbs());
		setSodium(item.getSodium());
		setFat((int)item.getFat());
		setRdaCalories(item.getCalories_rda());
		setRdaCarbs(item.getCarbs_rda());
		setRdaSodium(item.getSodium_rda());
		setRdaFat(item.getFat_rda());
	}
	
	public void updateFromItem(Nutrition_FoodListItem item) {
		setCalories(item.getCalories());
		
		// Values flagged as milligrams are shown in grams so all items display in the same unit.
		if(item.isCarbMg()) {
			setCarbs(AADEUtil.pNumber((float)AADEUtil.convertMgToG(item.getCarbs())));
		} else {
			setCarbs(item.getCarbs());
		}
		
		setSodium(AADEUtil.pNumber((int)item.getSodium()));
		
		if(item.isFatMg()) {
			setFat(AADEUtil.pNumber((float)AADEUtil.convertMgToG(item.getFat())));
		} else {
			// The int cast drops fractions, e.g. 2.7 g is shown as 2.
			setFat((int)item.getFat());
		}
		
		setRdaCalories(item.getCalories_rda());
		setRdaCarbs(item.getCarbs_rda());
		setRdaSodium(item.getSodium_rda());
		setRdaFat(item.getFat_rda());
	}
	
	/**
	 * Private function to update the values of the panel, truncating long values
	 * @param v View currently being updated
	 * @param upd The new value for the view
	 * @param box The associated (calling) box for the view being updated
	 */
	private void _update(TextView v, String upd, LinearLayout box) {
		// Values longer than 6 characters are cut to 4 plus "...", e.g. "1234567" becomes
		// "1234...". Strings of up to 6 characters are shown unchanged.
		v.setText((upd.length() > 6 ? upd.substring(0, 4) + "..." : upd));
	}
	
	/**
	 * Sets the value for calories
	 * @param cal The amount of calories
	 */
	public void setCalories(int cal) {
		_update(calories, String.valueOf(cal), box1);
	}
	
	/**
	 * Sets the value for carbs
	 * @param carbs The amount of carbs
	 */
	public void setCarbs(double carbs) {
		_update(this.carbs, String.valueOf(AADEUtil.pNumber((float)carbs)), box2);
	}
	
	/**
	 * Sets the value for carbs
	 * @param carbs The amount of carbs
	 */
	public void setCarbs(String carbs) {
		_update(this.carbs, carbs, box2);
	}
	
	/**
	 * Sets the value for sodium
	 * @param sodium The amount of sodium
	 */
	public void setSodium(double sodium) {
		// The value is scaled by 1000 and rounded, e.g. 0.25 is shown as "250".
		_update(this.sodium, String.valueOf(Math.round(sodium*1000.0)), box3);
	}
	
	/**
	 * Sets the value for sodium
	 * @param sodium The amount of sodium
	 */
	public void setSodium(String sodium) {
		_update(this.sodium, sodium, box3);
	}
	
	/**
	 * Sets the value for fats
	 * @param fat The amount of fats
	 */
	public void setFat(double fat) {
		_update(this.fat, String.valueOf(AADEUtil.pNumber((float)fat)), box4);
	}
	
	/**
	 * Sets the value for fats
	 * @param fat The amount of fats
	 */
	public void setFat(String fat) {
		_update(this.fat, fat, box4);
	}
	
	/**
	 * Sets the value for RDA of calories
	 * @param cal The RDA value
	 */
	public void setRdaCalories(int cal) {
		// The "%" counts toward the 6-character limit, so "120%" fits but "123456%" is cut to
		// "1234...".
		_update(rda_calories, String.valueOf(cal) + "%", box1);
	}
	
	/**
	 * Sets the value for RDA of carbs
	 * @param carbs The RDA value
	 */
	public void setRdaCarbs(int carbs) {
		_update(rda_carbs, String.valueOf(carbs) + "%", box2);
	}
	
	/**
	 * Sets the value for RDA of sodium
	 * @param sodium The RDA value
	 */
	public void setRdaSodium(int sodium) {
		_update(rda_sodium, String.valueOf(sodium) + "%", box3);
	}
	
	/**
	 * Sets the value for RDA of fat
	 * @param fat The RDA value
	 */
	public void setRdaFat(int fat) {
		_update(rda_fat, String.valueOf(fat) + "%", box4);
	}
	
	/**
	 * Sets the value for the Recommended Daily Allowance for this panel
	 * @param rda The RDA value
	 */
	public void setRda(int rda) {
		this.rda = rda;
	}
	
	/**
	 * Sets the serving multiplier
	 * @param servings Number of servings
	 */
	public void setMultiplier(int servings) {
		this.multiplier = servings;
	}
	
	/**
	 * Replaces the indicator images of every box with a clear circle
	 */
	public void turnOffClickers() {
		// Only the three indicator images in each box are changed; the click listeners stay in
		// place.
		final ImageView box1_1 = (ImageView) findViewById(R.id.nutritionbox_1_5);
		box1_1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));
		final ImageView box1_2 = (ImageView) findViewById(R.id.nutritionbox_1_6);
		box1_2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));
		final ImageView box1_3 = (ImageView) findViewById(R.id.nutritionbox_1_7);
		box1_3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));

		final ImageView box2_1 = (ImageView) findViewById(R.id.nutritionbox_2_5);
		box2_1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));
		final ImageView box2_2 = (ImageView) findViewById(R.id.nutritionbox_2_6);
		box2_2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));
		final ImageView box2_3 = (ImageView) findViewById(R.id.nutritionbox_2_7);
		box2_3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));

		final ImageView box3_1 = (ImageView) findViewById(R.id.nutritionbox_3_5);
		box3_1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));
		final ImageView box3_2 = (ImageView) findViewById(R.id.nutritionbox_3_6);
		box3_2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));
		final ImageView box3_3 = (ImageView) findViewById(R.id.nutritionbox_3_7);
		box3_3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));

		final ImageView box4_1 = (ImageView) findViewById(R.id.nutritionbox_4_5);
		box4_1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));
		final ImageView box4_2 = (ImageView) findViewById(R.id.nutritionbox_4_6);
		box4_2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));
		final ImageView box4_3 = (ImageView) findViewById(R.id.nutritionbox_4_7);
		box4_3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_clearcircle));
	}
	
	/**
	 * Replaces the click listener of each box with the given one
	 */
	public void setClickers(OnClickListener o) {
		// After this call the help listeners from the constructor are gone, so helpClicked no
		// longer fires for these boxes.
		box1.setOnClickListener(null);
		box1.setOnClickListener(o);
		
		box2.setOnClickListener(null);
		box2.setOnClickListener(o);
		
		box3.setOnClickListener(null);
		box3.setOnClickListener(o);
		
		box4.setOnClickListener(null);
		box4.setOnClickListener(o);
	}
	
	/**
	 * Tags the panel
	 * @param t Tag value
	 */
	public void tag(String t) {
		this.tag = t;
	}
	
	/**
	 * Returns the tag for the panel
	 */
	@Override
	public String getTag() {
		return tag;
	}
	
	public void setCallback(helpCallback callback) {
		this.callback = callback;
	}
}
