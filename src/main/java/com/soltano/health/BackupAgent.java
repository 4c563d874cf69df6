package com.soltano.health;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Both preference files are saved under the single key PREFS_BACKUP_KEY, so restores depend on
 * that key and on these file names staying the same.
 */
public class BackupAgent extends BackupAgentHelper {
	// The name of a SharedPreferences file
	static final String PREFS_FR = "FIRST_RUN";

	// The name of a SharedPreferences file
	static final String PREFS_UID = "UNIQUEID";

	// An identifier for the SharedPreferences backup
	static final String PREFS_BACKUP_KEY = "aadeprefs";

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS_FR, PREFS_UID);
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
