// Stand-in for the old GCM client library (com.google.android.gcm, not served by any registry):
// only the members the app calls. There is no push service here: register() makes a registration
// id on the device itself and hands it to the app's GCMIntentService as the service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Any device will do for the stand-in. */
    public static void checkDevice(Context context) {
    }

    /** The stand-in needs no manifest entries beyond the intent service. */
    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = "stand-in-" + UUID.randomUUID();
        prefs(context).edit().putString("regId", regId).commit();
        deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", regId));
    }

    /** Drops the registration id; the service is told which id it was. */
    public static void unregister(Context context) {
        String old = getRegistrationId(context);
        prefs(context).edit().remove("regId").commit();
        deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", old));
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    /** Starts the app's <package>.GCMIntentService with the intent, as the library's receiver does. */
    static void deliver(Context context, Intent intent) {
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
