/*
 * Holds one text entry read from the JSON: a title, a body, a numeric value and the name used to
 * look it up.
 */
package com.soltano.health;

public class SimpleText_ListItem {
	private String body;
	private String title;
	private double value;
	private String name;

	public SimpleText_ListItem(
			String title, String body, double d, String name) {
		this.title = title;
		this.body = body;
		this.value = d;
		this.name = name;
	}
	
	public void setTitle(String name) {
		this.title = name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	/**
	 * Takes an int that is widened to double, so 3 is stored as 3.0.
	 */
	public void setValue(int body) {
		this.value = body;
	}
	
	public String getName() {
		return name;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getBody() {
		return body;
	}
	
	public double getValue() {
		return value;
	}
	
	
}
