/*
 * Holds one user profile in memory. Text fields start as empty strings and numbers as zero, and
 * three flags are set from integers where any nonzero value means true. Goals sit in a list that
 * is created on the first addGoal. Lookups and edits walk that list from the start and act on the
 * first goal whose id or unid matches, so with duplicate ids only the earlier goal is ever found
 * or changed.
 */
package com.soltano.health;

import java.util.ArrayList;
import java.util.Iterator;

public class Profile_ListItem {
	private String firstName = "";
	private String about = "";
	private int diabetesType = 0;
	private String lastName = "";
	private String facebookId = "";
	private int photoType = 0;
	private String dob = "";
	private int profileType = 0;
	private int karma = 0;
	private int age = 0;
	private String email = "";
	private int unid = 0;
	private int push = 0;
	private String token = "";
	private int gender = 0;
	private String password = "";
	private int calories = 0;
	private double sodium = 0;
	private int satfat = 0;
	private boolean isFacebook = false;
	private boolean isPush = false;
	private boolean isVisible = false;
	private boolean nully = false;
	
	public boolean getNully() {
		return nully;
	}

	public void setNully(boolean b) {
		nully = b;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private int id;
	/*
	 * Goal List
	 */
	private ArrayList<GoalListItem> goals;
	
	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}
	
	public int getUnid() {
		return unid;
	}

	public void setUnid(int unid) {
		this.unid = unid;
	}
	
	public String getAbout() {
		return about;
	}
	
	public void setAbout(String about) {
		this.about = about;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
		
	public int getDiabetesType() {
		return diabetesType;
	}

	public void setDiabetesType(int diabetesType) {
		this.diabetesType = diabetesType;
	}
	
	public String getFirstname() {
		return firstName;
	}

	public void setFirstname(String firstname_) {
		this.firstName = firstname_;
	}

	public String getLastname() {
		return lastName;
	}

	public void setLastname(String lastName) {
		this.lastName = lastName;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public int getPhotoType() {
		return photoType;
	}

	public void setPhotoType(int photoType) {
		this.photoType = photoType;
	}

	public String getDOB() {
		return dob;
	}

	public void setDOB(String dob) {
		this.dob = dob;
	}

	public int getProfileType() {
		return profileType;
	}

	public void setProfileType(int profileType) {
		this.profileType = profileType;
	}
	
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getKarma() {
		return karma;
	}

	public void setKarma(int karma_) {
		this.karma = karma_;
	}
	
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
	
	public int getSatFat() {
		return satfat;
	}

	public void setSatFat(int satfat) {
		this.satfat = satfat;
	}
	
	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}
	public double getSodium() {
		return sodium;
	}

	public void setSodium(double sodium) {
		this.sodium = sodium;
	}
	public boolean getIsVisible() {
		return isVisible;
	}

	/**
	 * Stores an integer flag as a boolean: 0 gives false and any other value, such as 1 or -1,
	 * gives true; setIsFacebook and setIsPush below follow the same rule.
	 */
	public void setIsVisible(int is) {
		if (is == 0) {
			this.isVisible = false;
		} else {
			this.isVisible = true;
		}
	}
	
	public boolean getIsFacebook() {
		return isFacebook;
	}

	public void setIsFacebook(int is) {
		if (is == 0) {
			this.isFacebook = false;
		} else {
			this.isFacebook = true;
		}
	}
	public boolean getIsPush() {
		return isPush;
	}

	public void setIsPush(int is) {
		if (is == 0) {
			this.isPush = false;
		} else {
			this.isPush = true;
		}
	}
	
	/**
	 * Returns the goal at a list position, unlike getGoalById. goals is null until the first
	 * addGoal, so this and the other goal methods except addGoal and getGoals need a goal added
	 * first.
	 */
	public GoalListItem getGoal(int index) {
		return goals.get(index);
	}
	
	/**
	 * Scans from the start and returns the first goal with this id, or null when none matches.
	 */
	public GoalListItem getGoalById(int id) {
		Iterator<GoalListItem> iterator = goals.iterator();
		while (iterator.hasNext()) {
			GoalListItem gl = iterator.next();
			if (gl.getId() == id) {
				return gl;
			}
		}
		return null;
	}
	
	public GoalListItem getGoalByUnid(int unid) {
		Iterator<GoalListItem> iterator = goals.iterator();
		while (iterator.hasNext()) {
			GoalListItem gl = iterator.next();
			if (gl.getUnid() == unid) {
				return gl;
			}
		}
		return null;
	}
	
	/**
	 * Creates the list lazily and does not check for duplicates, so two goals with the same id are
	 * both kept.
	 */
	public void addGoal(GoalListItem goal) {
		if (goals == null) {
			goals = new ArrayList<GoalListItem>();
		}
		goals.add(goal);
	}
	
	/**
	 * Puts newGoal at the position of the first goal with the same id, keeping the list order; if
	 * no id matches, nothing changes.
	 */
	public void updateGoal (GoalListItem newGoal) {
		for (GoalListItem gl: goals) {
			if (newGoal.getId() == gl.getId()) {
				goals.set(goals.indexOf(gl), newGoal);
				break;
			}
		}
	}
	
	/**
	 * Returns the list held by this profile, so callers' edits change the profile; it is null
	 * while no goal has been added.
	 */
	public ArrayList<GoalListItem> getGoals() {
		return goals;
	}
	
	/**
	 * Matches on goal id, not list position; the loop breaks right after remove, which stops the
	 * for-each iterator before it can throw ConcurrentModificationException.
	 */
	public void removeGoal(int index_of_goal) {
		for (GoalListItem gl: goals) {
			if (gl.getId() == index_of_goal) {
				goals.remove(gl);
				break;
			}
		}
	}
	
	/**
	 * Removes the first element equal to item by its equals method; an item that is not present
	 * leaves the list unchanged.
	 */
	public void removeGoal(GoalListItem item) {
		goals.remove(item);
	}
}
