package com.soltano.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: plays the phone's part for the app, as the launcher and the user would. */
final class Phone {
    private Phone() {
    }

    /** Runs the main looper, with its clock, for the given time while background tasks finish. */
    static void idle(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep();
        }
    }

    /**
     * Like idle, drawing the activity's window every 16 ms as the screen would (Robolectric's
     * windows have no surface to draw to), so that drawer and scroll animations run.
     */
    static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Presses the view and holds it past the long-press time before lifting, as a finger would. */
    static void hold(View v) {
        long down = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        idle(50);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep();
        }
    }

    /** Starts MainActivity with the given intent and waits until its start-up chain has run. */
    static MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.isFinishing() || Shadows.shadowOf(main).peekNextStartedActivity() != null
                || (main.findViewById(R.id.splash_next) != null && main.findViewById(R.id.splash_next).isShown()));
        return main;
    }

    /** Starts the app as the launcher does and taps the splash: the Information screen. */
    static Information_Activity openInformation() {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.splash_screen).performClick();
        return (Information_Activity) follow(main);
    }

    /** Starts the activity that the given one asked for, as the system would, and lets it lay out. */
    static Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            idle(50);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the intent services the app has started, as the system would, until none is left.
     * Each runs on its own worker thread; this waits until it is done.
     */
    static void runStartedServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.IntentService> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.IntentService.class);
                android.app.IntentService service = Robolectric.buildIntentService(cls, intent).create().get();
                java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                Intent work = intent;
                Thread worker = new Thread(() -> {
                    try {
                        handle.invoke(service, work);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
                worker.start();
                waitFor(() -> !worker.isAlive());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            idle(50);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
