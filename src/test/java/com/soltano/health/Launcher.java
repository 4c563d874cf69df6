/*
 * A single JUnit test that drives the app from its launch intent to the screen it settles on,
 * printing what it shows instead of asserting. Wall-clock loops advance the paused main looper in
 * 10 ms steps. Each started activity is built from its intent until none starts another. The decor
 * view is then drawn with native graphics and its visible views are walked for texts.
 */
package com.soltano.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltano.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host: starts the backend stand-in (unless one runs already), starts
 * MainActivity as the launcher would, taps the splash as a user
 * does, starts each activity the app asks for, then prints the activity showing with its visible
 * texts and saves target/screenshot.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        try {
            // A BindException means the port is taken; it is read as the server already running,
            // and the launch goes on either way.
            new BackendStub().start(BackendStub.PORT);
        } catch (java.net.BindException alreadyRunning) {
            System.out.println("Backend stand-in already running");
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        View next = activity.findViewById(R.id.splash_next);
        // Waits up to 15 seconds of real time for the splash's next control to become visible. If
        // it never does, the splash is not tapped and the loop below may find no started activity.
        for (long end = System.currentTimeMillis() + 15000; next.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; )
            idle(10);
        if (next.getVisibility() == View.VISIBLE)
            activity.findViewById(R.id.splash_screen).performClick();
        Intent started;
        // Each new activity may start another, and the loop stops at the first that starts none.
        // Every started intent must name its component class.
        while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, started).setup().get();
        }
        // Two seconds of looper time let delayed work such as animations finish before the
        // capture.
        idle(2000);
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode gives the drawing
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // idleFor runs the main looper's tasks due within 10 ms of virtual time; the sleep
            // gives other threads time to post their results.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    private static void printTexts(View v) {
        // A hidden view is skipped with all its children; only non-empty texts are printed, depth
        // first.
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
