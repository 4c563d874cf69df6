/*
 * Defines the names of the app's SQLite database, its three tables for goals, check-ins and the
 * user's profile, and their columns, and creates all three tables when the database is first made.
 * Every column except the ids is declared text not null, so each insert must supply a value for
 * every such column. Raising DATABASE_VERSION makes the platform call onUpgrade on the next open.
 * deleteProfile rebuilds only the profile table.
 */
package com.soltano.health;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	public static final String TABLE_GOALS = "goals";

	public static final String COLUMN_ACCOMPLISHMENT = "accomplishment";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_KARMA = "karma";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PROFILE = "profile";
	public static final String COLUMN_UNID = "unid";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_BARRIERS = "barriers";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_ALERTDATE = "alertdate";
	public static final String COLUMN_ALERT = "alert";
	public static final String COLUMN_ALERTTYPE = "alerttype";

	public static final String TABLE_CHECKINS = "checkins";
	public static final String CHECKIN_ID = "_id";
	public static final String CHECKIN_NAME = "goal";
	public static final String CHECKIN_TIME = "checkintime";

	public static final String CHECKIN_UNID = "unid";
	public static final String CHECKIN_LEVEL = "level";
	public static final String CHECKIN_NOTE = "note";

	public static final String TABLE_MYPROFILE = "myprofile";
	public static final String MYPROFILE_ID = "_id";
	public static final String MYPROFILE_FNAME = "firstname";
	public static final String MYPROFILE_LNAME = "lastname";
	public static final String MYPROFILE_DTYPE = "dtype";
	public static final String MYPROFILE_EMAIL = "email";
	public static final String MYPROFILE_DOB = "dob";
	public static final String MYPROFILE_GENDER = "gender";
	public static final String MYPROFILE_PICTURE = "picture";
	public static final String MYPROFILE_PICTURETY = "picturetype";
	public static final String MYPROFILE_NOTES = "notes";
	public static final String MYPROFILE_KARMA = "karma";
	public static final String MYPROFILE_AADEID = "addeid";
	public static final String MYPROFILE_COMMUNITY = "community";
	public static final String MYPROFILE_TOKEN = "token";
	public static final String MYPROFILE_CALORIES = "calories";
	public static final String MYPROFILE_SODIUM = "sodium";
	public static final String MYPROFILE_SATFAT = "satfat";
	private static final String DATABASE_NAME = "aadehealth.db";
	/**
	 * Bumping this number makes the platform call onUpgrade on existing installs, passing their
	 * stored version as oldVersion; fresh installs only get onCreate.
	 */
	private static final int DATABASE_VERSION = 3;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_GOALS + "(" 
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
			+ COLUMN_UNID + " text not null,"
			+ COLUMN_PROFILE + " text not null,"
			+ COLUMN_TYPE + " text not null,"
			+ COLUMN_KARMA + " text not null,"
			+ COLUMN_NAME + " text not null,"
			+ COLUMN_ACCOMPLISHMENT + " text not null,"
			+ COLUMN_BARRIERS + " text not null,"
			+ COLUMN_STATUS + " text not null,"
			+ COLUMN_ALERT + " text not null,"
			+ COLUMN_ALERTTYPE + " text not null,"
			+ COLUMN_ALERTDATE + " text not null);";
	
	private static final String DATABASE_CREATE2 = "create table "
			+ TABLE_CHECKINS + "(" 
			+ CHECKIN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
			+ CHECKIN_UNID + " text not null,"
			+ CHECKIN_NAME + " text not null,"
			+ CHECKIN_TIME + " text not null,"
			+ CHECKIN_LEVEL + " text not null,"
			+ CHECKIN_NOTE + " text not null);";
	
	/**
	 * The profile id is a plain integer primary key without AUTOINCREMENT, so SQLite may reuse an
	 * id after the highest row is deleted, unlike the goals and checkins ids. deleteProfile
	 * repeats this statement, and the two must stay identical.
	 */
	private static final String DATABASE_CREATE3 = "create table "
			+ TABLE_MYPROFILE + "(" 
			+ MYPROFILE_ID + " integer primary key" + ", " 
			+ MYPROFILE_FNAME + " text not null,"
			+ MYPROFILE_LNAME + " text not null,"
			+ MYPROFILE_DTYPE + " text not null,"
			+ MYPROFILE_DOB + " text not null,"
			+ MYPROFILE_PICTURE + " text not null,"
			+ MYPROFILE_PICTURETY + " text not null,"
			+ MYPROFILE_NOTES + " text not null,"
			+ MYPROFILE_KARMA + " text not null, "
			+ MYPROFILE_EMAIL + " text not null, "
			+ MYPROFILE_AADEID + " text not null, "
			+ MYPROFILE_COMMUNITY + " text not null, "
			+ MYPROFILE_TOKEN + " text not null, "
			+ MYPROFILE_GENDER + " text not null,"
			+ MYPROFILE_CALORIES + " text not null, "
			+ MYPROFILE_SODIUM + " text not null, "
			+ MYPROFILE_SATFAT + " text not null);";

	/**
	 * Set only in onCreate, so it stays null when the database already existed, and close then
	 * just delegates to the base class.
	 */
	private SQLiteDatabase database;
	
	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
    public synchronized void close() {
			if (database != null) {
				database.close();				
			}
			super.close();
    }	

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file does not exist yet. An exception from any statement
		// propagates out and the creation is not committed; on success the handle is kept for
		// close.
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE2);
		database.execSQL(DATABASE_CREATE3);
		this.database = database;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
		// A version 1 table gets the community column on any upgrade; the version 3 columns are
		// added by AADEDatasource.upgradeToV3 on the first start.
		String upgradeQuery = "ALTER TABLE " + TABLE_MYPROFILE + " ADD COLUMN " + MYPROFILE_COMMUNITY + " TEXT";
		// With oldVersion 2 nothing runs here. The added column is plain nullable TEXT, unlike the
		// not null column a fresh install gets, and any error, such as the column already
		// existing, is swallowed so the open still goes ahead.
		if (oldVersion == 1) db.execSQL(upgradeQuery);
		} catch (Exception e) {
			
		}
	}
	
	public void deleteProfile(SQLiteDatabase db) {
		// Drops the profile table with all its rows and recreates it empty with the same columns
		// as DATABASE_CREATE3, leaving goals and checkins as they are; the caller must pass a
		// writable database.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPROFILE);
		db.execSQL("create table "
                + TABLE_MYPROFILE + "(" 
                + MYPROFILE_ID + " integer primary key" + ", " 
                + MYPROFILE_FNAME + " text not null,"
                + MYPROFILE_LNAME + " text not null,"
                + MYPROFILE_DTYPE + " text not null,"
                + MYPROFILE_DOB + " text not null,"
                + MYPROFILE_PICTURE + " text not null,"
                + MYPROFILE_PICTURETY + " text not null,"
                + MYPROFILE_NOTES + " text not null,"
                + MYPROFILE_KARMA + " text not null, "
                + MYPROFILE_EMAIL + " text not null, "
                + MYPROFILE_AADEID + " text not null, "
                + MYPROFILE_COMMUNITY + " text not null, "
                + MYPROFILE_TOKEN + " text not null, "
                + MYPROFILE_GENDER + " text not null,"
                + MYPROFILE_CALORIES + " text not null, "
                + MYPROFILE_SODIUM + " text not null, "
                + MYPROFILE_SATFAT + " text not null);");
	}
}
