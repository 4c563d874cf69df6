/*
 * Groups food items into four meal lists (breakfast, lunch, dinner and snacks), alongside nutrient
 * totals and matching reference values. Items join or leave each list one at a time through the
 * add and remove methods. The totals are separate fields that callers set directly, and adding or
 * removing items never changes them.
 */
package com.soltano.health;

import java.util.ArrayList;

public class Nutrition_MyList {
	private ArrayList<Nutrition_FoodListItem> breakfast, lunch, dinner, snacks;
	private String title;
	private int calories;
	private int carbs;
	private int fat;
	private double sodium;
	private int rda_calories;
	private int rda_carbs;
	private int rda_fat;
	private int rda_sodium;
	private int id;
	
	/**
	 * Sets the text to empty and the numbers to zero, but leaves all four meal lists null, so the
	 * add and remove methods work only on objects built with the three-argument constructor.
	 */
	public Nutrition_MyList() {
		title = "";
		calories = 0;
		carbs = 0;
		fat = 0;
		sodium = 0;
		rda_calories = 0;
		rda_carbs = 0;
		rda_fat = 0;
		rda_sodium = 0;
	}
	
	public Nutrition_MyList(String title, int quantity, String serving) {
		// Runs the no-argument constructor first, so the title stays empty and every total stays
		// zero until the setters are called.
		this();
		breakfast = new ArrayList<Nutrition_FoodListItem>();
		lunch = new ArrayList<Nutrition_FoodListItem>();
		dinner = new ArrayList<Nutrition_FoodListItem>();
		snacks = new ArrayList<Nutrition_FoodListItem>();
	}
	
	public void addBreakfast(Nutrition_FoodListItem i){
		breakfast.add(i);
	}
	
	public void addLunch(Nutrition_FoodListItem i){
		lunch.add(i);
	}
	
	public void addDinner(Nutrition_FoodListItem i){
		dinner.add(i);
	}
	
	public void addSnacks(Nutrition_FoodListItem i){
		snacks.add(i);
	}
	
	public void removeBreakfast(Nutrition_FoodListItem i){
		// ArrayList.remove drops only the first element equal to i, and does nothing if none
		// matches.
		breakfast.remove(i);
	}
	
	public void removeLunch(Nutrition_FoodListItem i){
		lunch.remove(i);
	}
	
	public void removeDinner(Nutrition_FoodListItem i){
		dinner.remove(i);
	}
	
	public void removeSnacks(Nutrition_FoodListItem i){
		snacks.remove(i);
	}
	
	public int getCarbs() {
		return carbs;
	}
	
	public int getFat() {
		return fat;
	}
	
	public int getCalories() {
		return calories;
	}
	
	public double getSodium() {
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
	
	public void setSodium(double s) {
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
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String t) {
		title = t;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
}
