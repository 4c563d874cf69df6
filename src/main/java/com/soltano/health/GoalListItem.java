/*
 * Holds one goal with its reminder and check-ins as a mutable bean. Most members are plain getters
 * and setters over fields that start at 0 or an empty string, while reminder and checkIns start
 * null. Only the check-in methods do more. They create, copy or reset the list, and a maintainer
 * has to know when it can still be null. The id and unid fields differ in use: the goal poster
 * sends unid only when id is above 0.
 */
package com.soltano.health;

import java.util.ArrayList;

public class GoalListItem {

	private int id = 0;
	private int profile = 0;
	private int type = 0;
	private int karma = 0;
	private int state = 0;
	private String name = "";
	private String accomplish = "";
	private String barriers = "";
	private String alert = "";
	private String alertType = "";
	private String alertDate = "";
	/**
	 * Stays null until addCheckIn, clearCheckIns or setCheckIns creates it. getCheckIns returns it
	 * as it is, null included, and changes made through that reference change this goal.
	 */
	private ArrayList<CheckInListItem> checkIns;
	private ReminderListItem reminder;
	private int unid = 0;
	private int level = 0;
	private String fbi = "";

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getUnid() {
		return this.unid;
	}

	public void setUnid(int unid) {
		this.unid = unid;
	}

	public int getProfile() {
		return this.profile;
	}

	public void setProfile(int profile) {
		this.profile = profile;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getKarma() {
		return this.karma;
	}

	public void setKarma(int karma) {
		this.karma = karma;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAlert() {
		return this.alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getAlertType() {
		return this.alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public String getAlertDate() {
		return this.alertDate;
	}

	public void setAlertDate(String alertDate) {
		this.alertDate = alertDate;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFB() {
		return this.fbi;
	}

	public void setFB(String fbi) {
		this.fbi = fbi;
	}

	public String getAccomplish() {
		return this.accomplish;
	}

	public void setAccomplish(String accomplish) {
		this.accomplish = accomplish;
	}

	public String getBarriers() {
		return this.barriers;
	}

	public void setBarriers(String barriers) {
		this.barriers = barriers;
	}

	/**
	 * Throws if the list was never created or the index is out of range.
	 */
	public CheckInListItem getCheckIn(int index) {
		return this.checkIns.get(index);
	}

	public void addCheckIn(CheckInListItem checkIn) {
		if (this.checkIns == null) {
			checkIns = new ArrayList<CheckInListItem>();
		}

		this.checkIns.add(checkIn);
	}

	public ArrayList<CheckInListItem> getCheckIns() {
		return this.checkIns;
	}

	/**
	 * Always leaves an empty, non-null list, whether or not one existed before.
	 */
	public void clearCheckIns() {
		if (this.checkIns != null) {
			this.checkIns.clear();
			this.checkIns = null;
		}

		if (this.checkIns == null) {
			checkIns = new ArrayList<CheckInListItem>();
		}
	}

	/**
	 * Copies the given list, so later changes to the caller's list do not reach this goal; a null
	 * argument throws.
	 */
	public void setCheckIns(ArrayList<CheckInListItem> checkIns) {
		this.checkIns = new ArrayList<CheckInListItem>(checkIns);
	}

	public ReminderListItem getReminder() {
		return this.reminder;
	}

	public void setReminder(ReminderListItem reminder) {
		this.reminder = reminder;
	}

}
