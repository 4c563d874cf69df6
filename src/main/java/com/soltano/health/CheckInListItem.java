/*
 * Holds one check-in: its id, goal id, level, note and time text. setCheckInTime passes the given
 * time through AADEUtil.convertTime, with a three-space second argument, before storing it.
 */
package com.soltano.health;

public class CheckInListItem {
  private int id = 0;
  private int goal = 0;
  private String checkInTime = "";
  private int level = 0;
  private String note = "";

  public String getNote() {
    return this.note;
  }

  public void setNote(String n) {
    this.note = n;
  }

  public String getCheckInTime() {
    return this.checkInTime;
  }

  public void setCheckInTime(String c) {
    this.checkInTime = AADEUtil.convertTime(c, "   ");
  }

  // stores the time as given, without conversion
  public void setCheckInTimeNoConvert(String c) {
    this.checkInTime = c;
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getGoal() {
    return this.goal;
  }

  public void setGoal(int g) {
    this.goal = g;
  }

  public int getLevel() {
    return this.level;
  }

  public void setLevel(int l) {
    this.level = l;
  }

}
