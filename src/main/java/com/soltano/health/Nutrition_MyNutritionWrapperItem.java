/*
 * Pairs an id and a quantity with at most one of a food item or a group item, picked by the
 * constructor used. The reference not given stays null, and the two-argument constructor leaves
 * both null.
 */
package com.soltano.health;

public class Nutrition_MyNutritionWrapperItem {
	private int id;
	private int quantity;
	private Nutrition_FoodListItem nli;
	private Nutrition_GroupListItem gli;
	
	public Nutrition_MyNutritionWrapperItem(int id, int qty) {
		this.id = id;
		this.quantity = qty;
	}
	
	public Nutrition_MyNutritionWrapperItem(int id, int qty, Nutrition_FoodListItem nli) {
		this.id = id;
		this.quantity = qty;
		this.nli = nli;
	}
	
	public Nutrition_MyNutritionWrapperItem(int id, int qty, Nutrition_GroupListItem nli) {
		this.id = id;
		this.quantity = qty;
		this.gli = nli;
	}
	
	public Nutrition_FoodListItem getFood() {
		return nli;
	}
	
	public Nutrition_GroupListItem getGroup() {
		return gli;
	}
	
	public int getId() {
		return id;
	}
	
	public int getQuantity() {
		return quantity;
	}
}
