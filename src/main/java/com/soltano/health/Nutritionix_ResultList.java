/*
 * Holds one search hit for display: title, brand, icon, ID, serving quantity and unit. Strings
 * default to empty, except id, which stays null unless a constructor or setId sets it. Quantity
 * and unit have no setters and are filled only by the six-argument constructor, which the search
 * parser uses after it has replaced a zero quantity with 1 generic serving.
 */
package com.soltano.health;

public class Nutritionix_ResultList {
	private String title="";
	private String brand="";
	private String icon="";
	private String id;
	private float quantity=0;
	private String unit="";
	
	public Nutritionix_ResultList(){
		
	}
	
	public Nutritionix_ResultList(String title, String id) {
		this.title = title;
		this.id = id;
	}
	
	public Nutritionix_ResultList(String title, String brand, String icon, String id) {
		this.title = title;
		this.id = id;
		this.icon = icon;
		this.brand = brand;
	}
	
	public Nutritionix_ResultList(String title, String brand, String icon, String id, float quantity, String unit) {
		this.title = title;
		this.id = id;
		this.icon = icon;
		this.brand = brand;
		this.quantity = quantity;
		this.unit = unit;
	}
	
	public float getQuantity() {
		return quantity;
	}
	
	public String getUnit() {
		return unit;
	}
	   
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String t) {
    	title=t;
    }
    
    public String getBrand() {
        return brand;
    }

    public void setBrand(String t) {
    	brand=t;
    }
    
    public String getIcon() {
    	return icon;
    }
    
    public void setIcon(String t) {
    	icon=t;
    }
    
    public String getId() {
    	return id;
    }
    
    public void setId(String id) {
    	this.id=id;
    }


}
