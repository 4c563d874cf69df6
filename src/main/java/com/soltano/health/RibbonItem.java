/*
 * Holds a text, an image string and an integer type, all fixed at construction with no setters.
 */
package com.soltano.health;

public class RibbonItem {
	
	private String text;
	private String image;
	private int type;
	
	public RibbonItem(String text, String image, int type) {
		this.text = text;
		this.image = image;
		this.type = type;
	}
	public String getText() {
		return text;
	}
	
	public String getImage() {
		return image;
	}
	
	public int getType() {
		return type;
	}
}
