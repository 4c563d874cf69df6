package com.soltano.health;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Wraps the SQLite tables goals, checkins and myprofile. Every method except open and close needs
 * database set by open() first; the isOpen checks reopen a closed database but cannot replace a
 * null one. The profile table holds a single row with _id 0.
 */
public class AADEDatasource {

	// my database
	private SQLiteDatabase database;
	
	// a customized database interface
	private SQLiteHelper dbHelper;

	// columns of goals table
	private String[] goalColumns = {"_id", "unid", "profile", "type", "karma", "name", "accomplishment", "barriers", "status", "alert", "alerttype", "alertdate"};

	// columns of checkins table
	private String[] checkinColumns = {"_id", "unid", "goal", "checkintime", "level", "note"};

	// columns of myprofile table
	private String[] myprofileColumns = {"_id", "firstname", "lastname", "dtype", "dob", "picture", "picturetype", "notes", "karma", "email", "addeid", "community", "token", "gender", "calories", "sodium", "satfat"};

	public AADEDatasource(Context context) {
		dbHelper = new SQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Creates a new checkin record.
	 *
	 * @param id         unid of checkin
	 * @param name       goal id
	 * @param time       check-in date/time
	 * @param level      difficulty level
	 * @param note       free-text string
	 *
	 * @return The newly created CheckInListItem
	 */
	public CheckInListItem createCheckin(String id, String name, String time, String level, String note) {
		// The record is inserted and then re-read by its new _id. A failed insert returns -1, so
		// no row is found and cursorToCheckin throws on the empty cursor.
		ContentValues values = new ContentValues();
		values.put("unid", id);
		values.put("goal", name);
		values.put("checkintime", time);
		values.put("level", level);
		values.put("note", note);

		// insert new record and return successful id
		long insertId = database.insert("checkins", null, values);

		// create a cursor
		Cursor cursor = database.query("checkins", checkinColumns, "_id = " + insertId, null, null, null, null);

		// move cursor to first row of results
		cursor.moveToFirst();

		// create a checkin list item to return
		CheckInListItem ci = cursorToCheckin(cursor);

		// close cursor
		cursor.close();

		// return the new checkin
		return ci;
	}

	/**
	 * Converts a cursor to a CheckInListItem
	 * @param cursor
	 * @return CheckInListItem
	 */
	private CheckInListItem cursorToCheckin(Cursor cursor) {
		CheckInListItem ci = new CheckInListItem();
		// Indices follow checkinColumns, so a select * cursor must have the table columns in that
		// same order.
		ci.setId(cursor.getInt(1));
		ci.setGoal(cursor.getInt(2));
		ci.setCheckInTimeNoConvert(cursor.getString(3));			// unconverted date/time string
		ci.setLevel(cursor.getInt(4));
		ci.setNote(cursor.getString(5));
		return ci;
	}

	/**
	 * Returns the fields of the first checkin with the given unid
	 * @param id
	 * @return String array
	 */
	public ArrayList<String> getCheckin(String id) {
		ArrayList<String> d = new ArrayList<String>();
		// Only the first matching row is read. Fields come back in the fixed order _id, unid,
		// goal, checkintime, level, note, and no match gives an empty list.
		Cursor cursor = database.rawQuery("select * from checkins where unid=?", new String[] {String.valueOf(id)});

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				d.add(cursor.getString(cursor.getColumnIndex("_id")));
				d.add(cursor.getString(cursor.getColumnIndex("unid")));
				d.add(cursor.getString(cursor.getColumnIndex("goal")));
				d.add(cursor.getString(cursor.getColumnIndex("checkintime")));
				d.add(cursor.getString(cursor.getColumnIndex("level")));
				d.add(cursor.getString(cursor.getColumnIndex("note")));
			}
			cursor.close();
		}

		return d;
	}	

	/**
	 * Creates a new goal record.
	 *
	 * @param id                  unique id
	 * @param profile_id          profile id
	 * @param type                goal type
	 * @param karma               computed karma
	 * @param name                goal name
	 * @param accomplishment      description
	 * @param barriers            associated barriers
	 * @param status              goal state
	 * @param alert               alert id
	 * @param alert_type          repeat frequency
	 * @param alert_date_time     alert date/time
	 *
	 * @return The newly created GoalListItem
	 */
	public GoalListItem createGoal(String id, String profile_id, String type, String karma, String name, String accomplishment, String barriers, String status, String alert, String alert_type, String alert_date_time) {
		// As in createCheckin, a failed insert leaves no row to read back and cursorToGoal throws.
		ContentValues values = new ContentValues();
		values.put("unid", id);
		values.put("profile", profile_id);
		values.put("type", type);
		values.put("karma", karma);
		values.put("name", name);
		values.put("accomplishment", accomplishment);
		values.put("barriers", barriers);
		values.put("status", status);
		values.put("alert", alert);
		values.put("alerttype", alert_type);
		values.put("alertdate", alert_date_time);

		// insert new record and return id
		long insertId = database.insert("goals", null, values);

		// create cursor
		Cursor cursor = database.query("goals", goalColumns, "_id = " + insertId, null, null, null, null);

		// move cursor to first result
		cursor.moveToFirst();

		// create a new goal to return
		GoalListItem g = cursorToGoal(cursor);

		// close cursor
		cursor.close();

		// return new goal
		return g;
	}

	/**
	 * Update an existing goal record.
	 *
	 * @param id                  local goal id
	 * @param profile_id          profile id
	 * @param type                goal type
	 * @param karma               computed karma
	 * @param name                goal name
	 * @param accomplishment      description
	 * @param barriers            associated barriers
	 * @param status              goal state
	 * @param alert               alert id
	 * @param alert_type          repeat frequency
	 * @param alert_date_time     alert date/time
	 *
	 * @return The updated GoalListItem
	 */
	public GoalListItem updateGoal(int id, String profile_id, String type, String karma, String name, String accomplishment, String barriers, String status, String alert, String alert_type, String alert_date_time) {
		ContentValues values = new ContentValues();
		values.put("profile", profile_id);
		values.put("type", type);
		values.put("karma", karma);
		values.put("name", name);
		values.put("accomplishment", accomplishment);
		values.put("barriers", barriers);
		values.put("status", status);
		values.put("alert", alert);
		values.put("alerttype", alert_type);
		values.put("alertdate", alert_date_time);

		// unid is left unchanged here; setGoalUnid is the only method that updates it.
		database.update("goals", values, "_id = " + id, null);
		
		// create cursor
		Cursor cursor = database.query("goals", goalColumns, "_id = " + id, null, null, null, null);

		// move cursor to first result
		cursor.moveToFirst();

		// create a goal to return
		GoalListItem g = cursorToGoal(cursor);

		// close cursor
		cursor.close();

		// return updated goal
		return g;
	}

	/** 
	 * Delete a goal from the database
	 * @param g
	 */
	public void deleteGoal(GoalListItem g) {
		long id = g.getId();
		// Only the goal row is deleted; its checkins rows remain.
		database.delete("goals", "_id = " + id, null);
	}

	/**
	 * Update the status of a goal
	 * @param id
	 * @param t
	 */
	public void setGoalStatus(int id, String t) {
		ContentValues args = new ContentValues();
		args.put("status", t);
		database.update("goals", args, "_id = " + id, null);
	}

	/**
	 * Update the karma of a goal
	 * @param id
	 * @param t
	 */
	public void setGoalKarma(int id, String t) {
		ContentValues args = new ContentValues();
		args.put("karma", t);
		database.update("goals", args, "_id = " + id, null);
	}

	/**
	 * Update the unique id of a goal
	 * @param id    // local goal id
	 * @param unid  // new unique id
	 */
	public void setGoalUnid(int id, int unid) {
		ContentValues args = new ContentValues();
		args.put("unid", unid);
		database.update("goals", args, "_id = " + id, null);
	}

	/**
	 * Converts a cursor to a GoalListItem, including all related checkins and reminder
	 * @param cursor
	 * @return GoalListItem
	 */
	private GoalListItem cursorToGoal(Cursor cursor) {
		GoalListItem g = new GoalListItem();

		// Indices follow goalColumns; the select * callers depend on the table having the same
		// column order.
		g.setId(cursor.getInt(0));
		g.setUnid(cursor.getInt(1));
		g.setProfile(cursor.getInt(2));
		g.setType(cursor.getInt(3));
		g.setKarma(cursor.getInt(4));
		g.setName(cursor.getString(5));
		g.setAccomplish(cursor.getString(6));
		g.setBarriers(cursor.getString(7));
		g.setState(cursor.getInt(8));
		g.setAlert(cursor.getString(9));
		g.setAlertType(cursor.getString(10));
		g.setAlertDate(cursor.getString(11));

		ReminderListItem ri = new ReminderListItem();
		ri.setGoal(g.getId());
		ri.setAlert(g.getAlert());
		ri.setReminderTimeNoConvert(g.getAlertDate());    // unconverted date/time string
		// alerttype must hold an integer string; null or other text makes parseInt throw
		// NumberFormatException.
		ri.setRepeat(Integer.parseInt(g.getAlertType()));
		g.setReminder(ri);

		// Check-ins are matched by their unid column against this goal's local _id.
		Cursor cursorCheckin = database.rawQuery("select * from checkins where unid=" + String.valueOf(g.getId()), null);
		cursorCheckin.moveToFirst();
		CheckInListItem cli = null;

		while (!cursorCheckin.isAfterLast()) {
			cli = cursorToCheckin(cursorCheckin);	
			g.addCheckIn(cli);
			cursorCheckin.moveToNext();
		}
		// set the goal's level to the last recorded checkin level
		if (cli != null) {
			// The query has no ORDER BY, so the last check-in is the last row in the order SQLite
			// returns them.
			g.setLevel(cli.getLevel());
		}

		cursorCheckin.close();

		return g;
	}

	/**
	 * Returns the fields of the goal with the given local id
	 * @param id
	 * @return String array
	 */
	public ArrayList<String> getGoal(String id) {
		ArrayList<String> d = new ArrayList<String>();
		// No match gives an empty list. The alert columns are not included.
		Cursor cursor = database.rawQuery("select * from goals where _id=?", new String[] {String.valueOf(id)});

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				d.add(cursor.getString(cursor.getColumnIndex("_id")));
				d.add(cursor.getString(cursor.getColumnIndex("unid")));
				d.add(cursor.getString(cursor.getColumnIndex("profile")));
				d.add(cursor.getString(cursor.getColumnIndex("type")));
				d.add(cursor.getString(cursor.getColumnIndex("karma")));
				d.add(cursor.getString(cursor.getColumnIndex("name")));
				d.add(cursor.getString(cursor.getColumnIndex("accomplishment")));
				d.add(cursor.getString(cursor.getColumnIndex("barriers")));
				d.add(cursor.getString(cursor.getColumnIndex("status")));
			}
			cursor.close();
		}

		return d;
	}	
	
	/**
	 * Returns a single goal by local id
	 * @param id
	 * @return GoalListItem
	 */
	public GoalListItem getGoalById(String id) {
		if (!database.isOpen()) open();
		// The id must exist, because on an empty cursor cursorToGoal throws.
		Cursor cursor = database.rawQuery("select * from goals where _id=?", new String[] {String.valueOf(id)});
		cursor.moveToFirst();
		GoalListItem g = cursorToGoal(cursor);
		cursor.close();
		return g;
	}	
	
	/**
	 * Returns a list of goals by type
	 * @param id
	 * @return ArrayList<GoalListItem>
	 */
	public ArrayList<GoalListItem> getGoalsByType(String id) {
		ArrayList<GoalListItem> d = new ArrayList<GoalListItem>();
		if (!database.isOpen()) open();
		// No matching type gives an empty list. Each goal also loads its check-ins with a separate
		// query.
		Cursor cursor = database.rawQuery("select * from goals where type=?", new String[] {String.valueOf(id)});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			GoalListItem g = cursorToGoal(cursor);
			d.add(g);
			cursor.moveToNext();
		}
		cursor.close();
		
		return d;
	}

	/**
	 * Returns all local goals
	 * @return ArrayList<GoalListItem>
	 */
	public ArrayList<GoalListItem> getGoals() {
		ArrayList<GoalListItem> d = new ArrayList<GoalListItem>();
		if (!database.isOpen()) open();
		Cursor cursor = database.rawQuery("select * from goals", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			GoalListItem g = cursorToGoal(cursor);
			d.add(g);
			cursor.moveToNext();
		}
		cursor.close();
		
		return d;
	}	
	
	/**
	 * Updates the profile community flag and returns the updated profile
	 * @param community
	 */
	public Profile_ListItem updateCommunity(boolean community) {
	    if (!database.isOpen()) open();
		String strFilter = "_id=0";
		ContentValues args = new ContentValues();
		// The boolean is stored as 1 or 0, which cursorToProfile reads back as push 1 or 0 by
		// comparing with the string "1".
		args.put("community", community);
		database.update("myprofile", args, strFilter, null);
		// The row is read back by the fixed _id 0, so a missing profile row makes cursorToProfile
		// throw.
		Cursor cursor = database.query("myprofile", myprofileColumns, "_id = 0", null, null, null, null);
		cursor.moveToFirst();
		Profile_ListItem p = cursorToProfile(cursor);
		cursor.close();
		return p;
	}
	
	/**
	 * Method to create a new profile
	 * @param fname         First name
	 * @param lname         Last name
	 * @param dtype         Diabetes Type
	 * @param dob           Date of birth
	 * @param picture       facebook id
	 * @param picturety     picture type
	 * @param notes         free-text field
	 * @param karma         unweighted karma
	 * @param email         email
	 * @param unid          unique id
	 * @param community     community flag
	 * @param token         user token
	 * @param gender        gender
	 * @param calories      calories
	 * @param sodium        sodium
	 * @param satfat        saturated fat
	 * @return the created profile, or null on failure
	 */
	public Profile_ListItem createProfile(String fname, String lname, String dtype, String dob, String picture, String picturety, String notes, String karma, String email, int unid, boolean community, String token, int gender, int calories, double sodium, int satfat) {
		Profile_ListItem p = null;
		try {
			ContentValues values = new ContentValues();
			// The profile is always row _id 0. If that row already exists the insert returns -1,
			// the follow-up query finds nothing, and the catch returns null.
			values.put("_id", 0);
			// Null strings become "" because cursorToProfile calls equals on dtype and picturetype
			// and would throw on null.
			values.put("firstname", fname==null ? "" : fname);
			values.put("lastname", lname==null ? "" : lname);
			values.put("dtype", dtype==null ? "" : dtype);
			values.put("dob", dob==null ? "" : dob);
			values.put("picture", picture==null ? "" : picture);
			values.put("picturetype", picturety==null ? "" : picturety);
			values.put("notes", notes==null ? "" : notes);
			// karma must be an integer string. cursorToProfile parses it, and "" makes it throw,
			// so null is returned even though the row was inserted.
			values.put("karma", karma==null ? "" : karma);
			values.put("email", email==null ? "" : email);
			values.put("addeid", unid);
			values.put("community", community);
			values.put("token", token==null ? "" : token);
			// Numbers are stored as text. For example, calories 2000 becomes "2000" and sodium 1.5
			// becomes "1.5".
			values.put("calories", String.valueOf(calories));
			values.put("sodium", String.valueOf(sodium));
			values.put("satfat", String.valueOf(satfat));
			values.put("gender", String.valueOf(gender));

			long insertId = database.insert("myprofile", null,	values);

			Cursor cursor = database.query("myprofile", myprofileColumns, "_id = " + insertId, null, null, null, null);

			cursor.moveToFirst();

			p = cursorToProfile(cursor);

			cursor.close();
		} catch (Exception e) {
			p = null;
			e.printStackTrace();
		}

		return p;
	}

	/**
	* Creates a profile record from an existing profile item
	* @param p
	 * @return the created profile, or null on failure
	*/
	public Profile_ListItem createProfile(Profile_ListItem p) {

		try {
			ContentValues values = new ContentValues();
			values.put("_id", 0);
			values.put("firstname", p.getFirstname()==null ? "" : p.getFirstname());
			values.put("lastname", p.getLastname()==null ? "" : p.getLastname());
			values.put("dtype", p.getDiabetesType());
			values.put("dob", p.getDOB()==null ? "" : p.getDOB());
			values.put("picture", p.getFacebookId()==null ? "" : p.getFacebookId());
			values.put("picturetype", p.getPhotoType());
			values.put("notes", p.getAbout()==null ? "" : p.getAbout());
			values.put("karma", p.getKarma());
			values.put("email", p.getEmail()==null ? "" : p.getEmail());
			values.put("addeid", p.getUnid());
			values.put("community", p.getPush() == 1);
			values.put("token", p.getToken());
			values.put("calories", String.valueOf(p.getCalories()));
			values.put("sodium", String.valueOf(p.getSodium()));
			values.put("satfat", String.valueOf(p.getSatFat()));
			values.put("gender", String.valueOf(p.getGender()));

			long insertId = database.insert("myprofile", null,	values);

			Cursor cursor = database.query("myprofile", myprofileColumns, "_id = " + insertId, null, null, null, null);

			cursor.moveToFirst();

			p = cursorToProfile(cursor);

			cursor.close();
		} catch (Exception e) {
			p = null;
			e.printStackTrace();
		}
		
		return p;
	}
	
	/**
	 *  Adds the version 3 columns to the profile table
	 */
	public void upgradeToV3() {
	    // ALTER TABLE fails on a column that already exists. The exception is swallowed and the
	    // later statements are skipped, so the remaining columns stay missing.
	    try {
			database.execSQL("ALTER TABLE myprofile ADD COLUMN token text");
			database.execSQL("ALTER TABLE myprofile ADD COLUMN gender text");
			database.execSQL("ALTER TABLE myprofile ADD COLUMN calories text");
			database.execSQL("ALTER TABLE myprofile ADD COLUMN sodium text");
			database.execSQL("ALTER TABLE myprofile ADD COLUMN satfat text");
	    } catch (Exception e) {}
	}

	/**
	 * Updates the profile karma
	 * @param t
	 */
	public void setProfileKarma(String t) {
		ContentValues args = new ContentValues();
		args.put("karma", t);
		database.update("myprofile", args, "_id = 0", null);
	}

	
	/**
	 * Updates the authentication token
	 * @param t
	 */
	public void setProfileToken(String t) {
		try {
		    if (!database.isOpen()) open();
			ContentValues args = new ContentValues();
			args.put("token", t);
			database.update("myprofile", args, "_id = 0", null);
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
	}
	
	/** 
	 * Delete a profile from the database
	 * 
	 * @param p
	 */
	public void deleteProfile(Profile_ListItem p) {
		long id = p.getId();
		database.delete("myprofile", "_id = " + id, null);
	}

	/**
	 * Converts a cursor to a Profile_ListItem
	 * @param cursor
	 * @return Profile_ListItem
	 */
	private Profile_ListItem cursorToProfile(Cursor cursor) {
		Profile_ListItem p = new Profile_ListItem();
		p.setId(cursor.getInt(0));
		p.setFirstname(cursor.getString(1));
		p.setLastname(cursor.getString(2));
		// dtype and picturetype default to 1 when stored as "", but a null value throws here.
		if (cursor.getString(3).equals("")) {
			p.setDiabetesType(1);
		} else {
			p.setDiabetesType(Integer.parseInt(cursor.getString(3)));
		}    	
		p.setDOB(cursor.getString(4));
		p.setFacebookId(cursor.getString(5));
		if (cursor.getString(6).equals("")) {
			p.setPhotoType(1);
		} else {
			p.setPhotoType(Integer.parseInt(cursor.getString(6)));
		}
		p.setAbout(cursor.getString(7));
		// Throws NumberFormatException unless karma is an integer string.
		p.setKarma(Integer.parseInt(cursor.getString(8)));
		
		// Columns 9 onward may be null, and a null leaves the item's default value in place.
		if (!cursor.isNull(9)) p.setEmail(cursor.getString(9));
		if (!cursor.isNull(10)) p.setUnid(cursor.getInt(10));
		if (!cursor.isNull(11)) {
			// community was stored from a boolean, so only "1" means on.
			if (cursor.getString(11).equals("1")) {
				p.setPush(1);
			} else {
				p.setPush(0);
			}
		}
		
		if (!cursor.isNull(12)) p.setToken(cursor.getString(12));
		if (!cursor.isNull(13)) p.setGender(cursor.getInt(13));
		if (!cursor.isNull(14)) p.setCalories(cursor.getInt(14));
		if (!cursor.isNull(15)) p.setSodium(cursor.getDouble(15));
		if (!cursor.isNull(16)) p.setSatFat(cursor.getInt(16));
		
		// calculate age
		try 
		{ // convert date
			// DOB must look like "1980-04-15T00:00:00", where the text before "T" splits into
			// 1980, 4 and 15. Without a "T", substring throws, the exception is caught, and age
			// stays unset.
			String[] sdob = p.getDOB().substring(0, p.getDOB().indexOf("T")).split("-");  // profile birth date
			int profile_age = AADEUtil.calculateAge(Integer.parseInt(sdob[0]), Integer.parseInt(sdob[1]) - 1, Integer.parseInt(sdob[2]));
			p.setAge(profile_age);		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * Rebuilds the tables through the helper's upgrade path.
	 */
	public void wipeTables() {
		dbHelper.onUpgrade(database, 0, 0);
	}

	/**
	 * Wipes the profile table.
	 */
	public void wipeProfile() {
	    if (!database.isOpen()) open();
		dbHelper.deleteProfile(database);
	}

	
	/**
	 * Return the current user's profile.
	 */
	public Profile_ListItem getMyProfile() {

		// Unlike the other readers, this method does not reopen a closed database.
		Cursor cursor = database.query("myprofile", myprofileColumns, "_id = 0", null, null, null, null);

		cursor.moveToFirst();

		Profile_ListItem p;
        // With no profile row a placeholder is returned, marked with setNully(true) and profile
        // type 0, and goals are still attached to it.
        if (cursor.getCount() > 0) { 
        	p = cursorToProfile(cursor);
        } else {
        	p = new Profile_ListItem();
        	p.setProfileType(0);
        	p.setNully(true);
        }
		
		// get goals
		ArrayList<GoalListItem> gs = getGoals();

		if (gs != null) {
			for (int i = 0; i < gs.size(); i++) {
				p.addGoal(gs.get(i));
			}
		}
		
		cursor.close();

		return p;
	}
}
