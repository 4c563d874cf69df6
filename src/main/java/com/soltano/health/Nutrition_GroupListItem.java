/*
 * Holds a named group of foods with its calorie, carb, fat and sodium totals and matching RDA
 * figures, and rescales those figures when the serving count changes. Foods are gathered into a
 * list that addNutrient creates on first use. makeOne copies the live figures into the _o snapshot
 * fields. Both changePortion overloads rebuild the live figures only from that snapshot, so
 * makeOne has to run first or every figure comes out as zero. changeQuantity works on the live
 * figures in place, dividing out the old quantity and multiplying in the new one.
 */
package com.soltano.health;

import java.util.ArrayList;

public class Nutrition_GroupListItem {

	private String date = "";
	// titular matters
	private String title = "";
	private String notes;
	/**
	 * servingQuantity starts at 1 and is the divisor in changeQuantity(int) and both changePortion
	 * overloads. A quantity of 0, set through setQuantity or a constructor, makes their integer
	 * divisions throw ArithmeticException. mealGroup and portionQuantity are only stored and
	 * returned.
	 */
	private int id = 0, unid = 0, servingQuantity = 1, mealGroup = 0, portionQuantity = 1;
	private int status;
	private int calories = 0, carbs = 0, fat = 0;
	private float sodium = 0;
	private int rda_calories = 0, rda_carbs = 0, rda_fat = 0, rda_sodium = 0;
	// values for a single serving, captured by makeOne()
	private int calories_o = 0, carbs_o = 0, fat_o = 0;
	private float sodium_o = 0;
	private int rda_calories_o = 0, rda_carbs_o = 0, rda_fat_o = 0,
			rda_sodium_o = 0;

	private boolean community = false;
	private int type;
	/**
	 * Null until the first addNutrient, so getFoods returns null for a group with nothing added
	 * and removeNutrient throws NullPointerException in that state.
	 */
	private ArrayList<Nutrition_FoodListItem> foods;

	public Nutrition_GroupListItem(String title, int id, int type) {
		this.title = title;
		this.id = id;
		this.type = type;
	}

	public Nutrition_GroupListItem(String title, int id, int type,
			int servingQuantity, String notes, int status) {
		this.title = title;
		this.id = id;
		this.type = type;
		this.servingQuantity = servingQuantity;
		this.notes = notes;
		this.status = status;
	}

	public void setMealGroup(int m) {
		this.mealGroup = m;
	}

	public void setPortionQuantity(int m) {
		this.portionQuantity = m;
	}

	public int getPortionQuantity() {
		return portionQuantity;
	}

	public int getMealGroup() {
		return mealGroup;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String d) {
		this.date = d;
	}

	public void setCommunity(boolean c) {
		community = c;
	}

	public boolean getCommunity() {
		return community;
	}

	public void setStatus(int s) {
		this.status = s;
	}

	public void setUnid(int id) {
		this.unid = id;
	}

	public int getUnid() {
		return unid;
	}

	// basic information
	public void setId(int id) {
		this.id = id;
	}

	public void setType(int t) {
		this.type = t;
	}

	public void setQuantity(int q) {
		this.servingQuantity = q;
	}

	public void setNotes(String n) {
		this.notes = n;
	}

	public void setTitle(String t) {
		this.title = t;
	}

	public int getStatus() {
		return status;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getQuantity() {
		return servingQuantity;
	}

	public String getNotes() {
		return notes;
	}

	public String getTitle() {
		return title;
	}

	// complex stuff
	public void addNutrient(Nutrition_FoodListItem n) {
		if (foods == null) {
			foods = new ArrayList<Nutrition_FoodListItem>();
		}
		foods.add(n);
	}

	public void removeNutrient(Nutrition_FoodListItem n) {
		foods.remove(n);
	}

	public ArrayList<Nutrition_FoodListItem> getFoods() {
		return foods;
	}

	// nutrient values
	public int getCarbs() {
		return carbs;
	}

	public float getFat() {
		return fat;
	}

	public int getCalories() {
		return calories;
	}

	public float getSodium() {
		return sodium;
	}

	public void setCarbs(int c) {
		carbs = c;
	}

	public void setFat(int f) {
		fat = f;
	}

	public void setCalories(int c) {
		calories = c;
	}

	public void setSodium(int s) {
		sodium = s;
	}

	public void setSodium(float s) {
		sodium = s;
	}

	public int getCarbs_rda() {
		return rda_carbs;
	}

	public int getFat_rda() {
		return rda_fat;
	}

	public int getCalories_rda() {
		return rda_calories;
	}

	public int getSodium_rda() {
		return rda_sodium;
	}

	public void setCarbs_rda(int c) {
		rda_carbs = c;
	}

	public void setFat_rda(int f) {
		rda_fat = f;
	}

	public void setCalories_rda(int c) {
		rda_calories = c;
	}

	public void setSodium_rda(int s) {
		rda_sodium = s;
	}

	// make one
	public void makeOne() {
		// values
		calories_o = calories;
		carbs_o = carbs;
		fat_o = fat;
		sodium_o = sodium;
		// The RDA figures are captured along with the nutrients, so changePortion rebuilds both
		// from the same base.
		rda_calories_o = rda_calories;
		rda_carbs_o = rda_carbs;
		rda_fat_o = rda_fat;
		rda_sodium_o = rda_sodium;
	}

	// quantity change
	public void changeQuantity(int d, boolean force) {
		// Multiplies the live figures by d without dividing out the old quantity, so the result is
		// d servings only when they currently hold one: calories 100 with d = 3 gives 300, and
		// repeating the call gives 900.
		servingQuantity = d;
		calories = _calcNew(calories, servingQuantity);
		carbs = _calcNew(carbs, servingQuantity);
		fat = _calcNew(fat, servingQuantity);
		sodium = _calcNew(sodium, servingQuantity);

		rda_calories = _calcNew(rda_calories, servingQuantity);
		rda_carbs = _calcNew(rda_carbs, servingQuantity);
		rda_fat = _calcNew(rda_fat, servingQuantity);
		rda_sodium = _calcNew(rda_sodium, servingQuantity);
	}

	public void changeQuantity(int d) {
		// A step that would leave the quantity at zero or below is ignored as a whole; at quantity
		// 1, d = -1 changes nothing.
		if ((servingQuantity + d) > 0) {
			// values
			calories = _calcOriginal(calories, servingQuantity);
			carbs = _calcOriginal(carbs, servingQuantity);
			fat = _calcOriginal(fat, servingQuantity);
			// sodium is a float, so the float overloads are picked and fractions survive.
			sodium = _calcOriginal(sodium, servingQuantity);

			rda_calories = _calcOriginal(rda_calories, servingQuantity);
			rda_carbs = _calcOriginal(rda_carbs, servingQuantity);
			rda_fat = _calcOriginal(rda_fat, servingQuantity);
			rda_sodium = _calcOriginal(rda_sodium, servingQuantity);

			// increment quantity
			servingQuantity += d;
			// values
			calories = _calcNew(calories, servingQuantity);
			carbs = _calcNew(carbs, servingQuantity);
			fat = _calcNew(fat, servingQuantity);
			sodium = _calcNew(sodium, servingQuantity);

			rda_calories = _calcNew(rda_calories, servingQuantity);
			rda_carbs = _calcNew(rda_carbs, servingQuantity);
			rda_fat = _calcNew(rda_fat, servingQuantity);
			rda_sodium = _calcNew(rda_sodium, servingQuantity);
		}
	}

	public void changePortion(int d) {
		// Same guard as changeQuantity(int), but the figures come from the makeOne snapshot
		// divided by the new quantity: calories_o 400 at quantity 1 with d = 1 gives quantity 2
		// and calories 200.
		if ((servingQuantity + d) > 0) {
			// increment quantity
			servingQuantity += d;
			// values
			calories = _calcOriginal(calories_o, servingQuantity);
			carbs = _calcOriginal(carbs_o, servingQuantity);
			fat = _calcOriginal(fat_o, servingQuantity);
			sodium = _calcOriginal(sodium_o, servingQuantity);

			rda_calories = _calcOriginal(rda_calories_o, servingQuantity);
			rda_carbs = _calcOriginal(rda_carbs_o, servingQuantity);
			rda_fat = _calcOriginal(rda_fat_o, servingQuantity);
			rda_sodium = _calcOriginal(rda_sodium_o, servingQuantity);
		}
	}

	public void changePortion(int d, boolean force) {
		// No guard here: d = 0 is stored before the int division throws ArithmeticException, and a
		// negative d gives negative figures; d = 4 with calories_o 400 gives 100.
		servingQuantity = d;
		// values
		calories = _calcOriginal(calories_o, servingQuantity);
		carbs = _calcOriginal(carbs_o, servingQuantity);
		fat = _calcOriginal(fat_o, servingQuantity);
		sodium = _calcOriginal(sodium_o, servingQuantity);

		rda_calories = _calcOriginal(rda_calories_o, servingQuantity);
		rda_carbs = _calcOriginal(rda_carbs_o, servingQuantity);
		rda_fat = _calcOriginal(rda_fat_o, servingQuantity);
		rda_sodium = _calcOriginal(rda_sodium_o, servingQuantity);
	}

	/**
	 * Float division by 0 gives Infinity or NaN instead of throwing.
	 */
	private float _calcOriginal(float item, int om) {
		return (item / om);
	}

	/**
	 * Truncates toward zero and throws ArithmeticException when om is 0.
	 */
	private int _calcOriginal(int item, int om) {
		return (item / om);
	}

	private int _calcNew(int item, int om) {
		return (item * om);
	}

	private float _calcNew(float item, int om) {
		return (om * item);
	}
}
