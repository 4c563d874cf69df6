/*
 * Holds one navigation drawer entry: title, id, type, icon name, separator flags, a counter and an
 * optional list of pages. Navigation_DrawerAdapter reads it to build each row.
 */
package com.soltano.health;

import java.util.ArrayList;

public class Navigation_DrawerListItem {
	private String title = "";
	private int id;
	private String icon = "";
	private int type;
	private boolean top;
	private boolean bottom;
	/**
	 * Stays null until the first addPage call, so getPages returns null before then.
	 */
	private ArrayList<String> pages;
	/**
	 * -1 means no counter; the adapter shows a count only for values above -1.
	 */
	private int counter = -1;
	
	public Navigation_DrawerListItem(){}
	
	public Navigation_DrawerListItem(String ti, int i, int t, String im, boolean top, boolean bottom) {
		this.title = ti;
		this.id = i;
		this.type = t;
		this.icon = im;
		this.top = top;
		this.bottom = bottom;
	}
	
	public int getCounter() {
		return this.counter;
	}
	
	public void setCounter(int i) {
		this.counter = i;
	}
	
	public boolean getTop() {
		return this.top;
	}
	
	public boolean getBottom() {
		return this.bottom;
	}
	
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String t) {
		this.title = t;
	}

	public int getId() {
		return this.id;
	}
	
	public void setId(int i) {
		this.id = i;
	}
	
	public int getType() {
		return this.type;
	}

	public void setType(int t) {
		this.type = t;
	}

	public String getIcon() {
		return this.icon;
	}

	public void setIcon(String i) {
		this.icon = i;
	}
	
	/**
	 * Throws if no page was ever added or if the index is out of range.
	 */
	public String getPage(int index) {
		return this.pages.get(index);
	}
	
	public void addPage(String s) {
		if (this.pages == null)
			this.pages = new ArrayList<String>();
		this.pages.add(s);
	}
	
	public ArrayList<String> getPages() {
		return this.pages;
	}
}
