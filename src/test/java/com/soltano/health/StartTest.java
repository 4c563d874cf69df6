package com.soltano.health;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnSplash() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (main.findViewById(R.id.splash_next).getVisibility() != android.view.View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        main.findViewById(R.id.splash_screen).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Information_Activity.class.getName(), next.getComponent().getClassName());
    }
}
