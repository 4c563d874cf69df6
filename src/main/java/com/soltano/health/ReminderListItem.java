/*
 * Holds one reminder: a goal number, a repeat value, an alert text and a time string, which starts
 * empty.
 */
package com.soltano.health;

public class ReminderListItem {
	private int goal = 0;
	private int repeat = 0;
	private String alert = "";
	private String reminderTime = "";

	public String getReminderTime() {
		return reminderTime;
	}

	public void setReminderTime(String reminderTime) {
		// Passes the time through AADEUtil.convertTime with an empty second argument;
		// setReminderTimeNoConvert stores it exactly as given.
		this.reminderTime = AADEUtil.convertTime(reminderTime, "");
	}
	
	public void setReminderTimeNoConvert(String reminderTime) {
		this.reminderTime = reminderTime;
	}
	
	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}
	
	
	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}
	
	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
}
