package com.soltano.health;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * The app's preference file is saved under the key PREFS_BACKUP_KEY, so restores depend on that
 * key and on the file name staying the same.
 */
public class BackupAgent extends BackupAgentHelper {
	// The SharedPreferences file that holds FIRST_RUN, UNIQUEID and the app's other settings
	static final String PREFS = "AADEHealth";

	// An identifier for the SharedPreferences backup
	static final String PREFS_BACKUP_KEY = "aadeprefs";

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
