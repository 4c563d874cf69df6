/*
 * Holds one nutrient entry: a title, a unit, an integer value, a usda string, an allulose number,
 * a sort key and an id, each read and set through plain accessors.
 */
package com.soltano.health;

public class Nutrition_NutrientListItem {
	private String title;
	private String unit;
	private int value;
	private String usda;
	private int allulose;

	private int sort;
	private int id;
	
	/**
	 * id is not assigned here and keeps Java's default of 0.
	 */
	public Nutrition_NutrientListItem() {
		this.title = "";
		this.unit = "";
		this.value = 0;
		this.usda = "";
		this.allulose = 0;
		this.sort = 0;
	}
	
	/**
	 * allulose and sort are not assigned here, so they stay 0, the same values the no-argument
	 * constructor gives them.
	 */
	public Nutrition_NutrientListItem(String title, int id, String unit, int value, String usda) {
		this.title = title;
		this.id = id;
		this.unit = unit;
		this.value = value;
		this.usda = usda;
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
	
	public int getValue() {
		return value;
	}
	
	public void setSort(int s) {
		sort = s;
	}
	
	public int getSort() {
		return sort;
	}
	
	public void setValue(int v) {
		value = v;
	}
	
	public int getAllulose() {
		return allulose;
	}
	
	public void setAllulose(int a) {
		allulose = a;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String u) {
		unit = u;
	}
	
	public String getUsda() {
		return usda;
	}
	
	public void setUsda(String u) {
		usda = u;
	}
}
