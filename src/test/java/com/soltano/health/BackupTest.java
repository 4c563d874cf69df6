package com.soltano.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupAgentHelper;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Robolectric does not run the platform's file backup, so this checks what the agent hands
     * it: the preference files it names must be the ones the app writes its settings to.
     */
    @Test
    public void theAgentBacksUpThePreferencesTheAppWrites() {
        Phone.openInformation();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("AADEHealth", Context.MODE_PRIVATE);
        assertEquals("Information", prefs.getString("LAST_ACTIVITY", null));

        BackupAgent agent = BackupAgentController.of(new BackupAgent()).create().get();
        Object dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
        Map<String, Object> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get(BackupAgent.PREFS_BACKUP_KEY), "mPrefGroups");
        assertEquals(1, files.length);
        assertTrue(app.getSharedPreferencesPath(files[0]).exists());
    }
}
