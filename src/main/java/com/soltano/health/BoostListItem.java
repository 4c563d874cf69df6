/*
 * Holds one person's profile and boost fields as set by callers, plus an optional list of that
 * person's goals. Scalar fields start as 0, empty strings or false. The three boolean flags are
 * set from ints, where 0 means false and any other value means true. The goal list is created by
 * the first addGoal call. Until then getGoals returns null, and the other goal lookups and
 * removals throw NullPointerException.
 */
package com.soltano.health;

import java.util.ArrayList;

public class BoostListItem {
  private String about = "";
  private int id;
  private int diabetesType = 0;
  private String firstName = "";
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
  private int boostId = 0;
  private int boostLevel = 0;
  private String boostDate = "";
  private int boostStatus = 0;

  /**
   * Null until addGoal first runs.
   */
  private ArrayList<GoalListItem> goals;

  private boolean isFacebook = false;
  private boolean isPush = false;
  private boolean isVisible = false;
  private boolean nully = false;

  public boolean getNully() {
    return this.nully;
  }

  public void setNully(boolean nully) {
    this.nully = nully;
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getBoostId() {
    return this.boostId;
  }

  public void setBoostId(int id) {
    this.boostId = id;
  }

  public int getBoostLevel() {
    return this.boostLevel;
  }

  public void setBoostLevel(int l) {
    this.boostLevel = l;
  }

  public int getBoostStatus() {
    return this.boostStatus;
  }

  public void setBoostStatus(int s) {
    this.boostStatus = s;
  }

  public String getBoostDate() {
    return this.boostDate;
  }

  public void setBoostDate(String d) {
    this.boostDate = d;
  }

  public int getPush() {
    return this.push;
  }

  public void setPush(int p) {
    this.push = p;
  }

  public int getUnid() {
    return this.unid;
  }

  public void setUnid(int i) {
    this.unid = i;
  }

  public String getAbout() {
    return this.about;
  }

  public void setAbout(String t) {
    this.about = t;
  }

  public String getEmail() {
    return this.email;
  }

  public void setEmail(String e) {
    this.email = e;
  }

  public int getDiabetesType() {
    return this.diabetesType;
  }

  public void setDiabetesType(int d) {
    this.diabetesType = d;
  }

  public String getFirstname() {
    return this.firstName;
  }

  public void setFirstname(String t) {
    this.firstName = t;
  }

  public String getLastname() {
    return this.lastName;
  }

  public void setLastname(String t) {
    this.lastName = t;
  }

  public String getFacebookId() {
    return this.facebookId;
  }

  public void setFacebookId(String i) {
    this.facebookId = i;
  }

  public int getPhotoType() {
    return this.photoType;
  }

  public void setPhotoType(int p) {
    this.photoType = p;
  }

  public String getDOB() {
    return this.dob;
  }

  public void setDOB(String i) {
    this.dob = i;
  }

  public int getProfileType() {
    return this.profileType;
  }

  public void setProfileType(int p) {
    this.profileType = p;
  }

  public int getKarma() {
    return this.karma;
  }

  public void setKarma(int p) {
    this.karma = p;
  }

  public int getAge() {
    return this.age;
  }

  public void setAge(int p) {
    this.age = p;
  }

  public boolean getIsVisible() {
    return this.isVisible;
  }

  /**
   * Any nonzero value, negatives included, counts as visible.
   */
  public void setIsVisible(int p) {

    if (p == 0)
      this.isVisible = false;
    else
      this.isVisible = true;
  }

  public boolean getIsFacebook() {
    return this.isFacebook;
  }

  public void setIsFacebook(int p) {

    if (p == 0)
      this.isFacebook = false;
    else
      this.isFacebook = true;
  }

  public boolean getIsPush() {
    return this.isPush;
  }

  public void setIsPush(int p) {

    if (p == 0)
      this.isPush = false;
    else
      this.isPush = true;
  }

  /**
   * Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
   */
  public GoalListItem getGoal(int index) {
    return this.goals.get(index);
  }

  /**
   * Scans in list order and returns the first goal whose id matches, or null when none does; for
   * example, with goals of id 4 and 7, asking for 7 returns the second.
   */
  public GoalListItem getGoalById(int id) {
    GoalListItem ret = null;
    for (GoalListItem g : this.goals) {
      if (g.getId() == id) {
        ret = g;
        break;
      }
    }
    return ret;
  }

  public void addGoal(GoalListItem s) {
    if (goals == null)
      this.goals = new ArrayList<GoalListItem>();
    this.goals.add(s);
  }

  /**
   * Replaces the first goal with the same id as s; if no id matches, the list is left unchanged.
   */
  public void updateGoal(GoalListItem s) {
    for (GoalListItem g : goals) {
      if (s.getId() == g.getId()) {
        goals.set(goals.indexOf(g), s);
        break;
      }
    }
  }

  public ArrayList<GoalListItem> getGoals() {
    return this.goals;
  }

  /**
   * Removes only the first goal with that id; the break right after remove stops the for-each
   * loop, which would otherwise throw ConcurrentModificationException on the changed list.
   */
  public void removeGoal(int goal) {
    for (GoalListItem g : this.goals) {
      if (g.getId() == goal) {
        this.goals.remove(g);
        break;
      }
    }
  }

  /**
   * Removes the first element equal to s; nothing changes if s is not in the list.
   */
  public void removeGoal(GoalListItem s) {
    this.goals.remove(s);
  }

}
