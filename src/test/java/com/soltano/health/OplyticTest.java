/*
 * Exercises the analytics SDK inside the app against the local backend stub: token fetch through
 * the fingerprint page, events queued on disk until uploaded, campaign and engagement answers, ad
 * images, and the inbox, in-app and fingerprint pages. Setup clears the SDK singleton's disk cache
 * by reflection, opens the Information screen and feeds a fingerprint result to the page's script
 * bridge. It then runs the intent services that start queued, so each test starts with a
 * fingerprint already delivered. Tests reach SDK internals by field name with ReflectionHelpers.
 */
package com.soltano.health;

import static com.soltano.health.Profiles.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;


import com.api.oplyticanalytics.sdk.OplyticAnalytics;
import com.api.oplyticanalytics.sdk.OplyticResultReceiver;
import com.api.oplyticanalytics.sdk.util.OplyticFingerPrintJSWrapper;
import com.soltano.stub.BackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OplyticTest {
    @Rule
    public Backend backend = new Backend();
    private Information_Activity info;

    @Before
    public void startWithAToken() {
        // the SDK is a process-wide singleton: start each test from an empty event queue
        ReflectionHelpers.setField(OplyticAnalytics.Instance, "diskCache", null);
        info = Phone.openInformation();
        // the fingerprint page's script hands its result to the bridge, as the WebView would
        Object helper = ReflectionHelpers.getField(OplyticAnalytics.Instance, "fingerPrintHelper");
        // The fingerprint helper's WebView is private to the SDK, so its bridge is reached by
        // field name.
        WebView page = ReflectionHelpers.getField(helper, "webview");
        ((OplyticFingerPrintJSWrapper) Shadows.shadowOf(page).getJavascriptInterface("FingerPrintCallBack"))
                .echoFingerPrint("{\"platform\":\"Linux\",\"screen\":\"320x470\"}");
        // Runs the services that the start and the fingerprint queued, as the system would.
        Phone.runStartedServices();
    }

    /**
     * Extra key under which the SDK's start intents carry their result receiver; it must match the
     * SDK's key exactly.
     */
    private static final String RECEIVER = "com.api.oplyticanalytics.oplyticanalytics.extra.RECIEVERCALLBACK";

    private File queue() {
        // Directory holding one file per event not yet uploaded, so its file count is the queue
        // length.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "oplytic_messages");
    }

    @Test
    public void theFingerprintGetsATokenThatIsKept() {
        // the fingerprint page looks its address up on the SDK's server
        WebView page = ReflectionHelpers.getField(ReflectionHelpers.getField(OplyticAnalytics.Instance, "fingerPrintHelper"), "webview");
        // The page is loaded as data, so its text can be searched for the quoted address.
        assertTrue(Shadows.shadowOf(page).getLastLoadData().data.contains("\"http://127.0.0.1:8321/oplytic/api/getip.asp\""));
        // Waits for a token longer than five characters, not just a non-null one.
        Phone.waitFor(() -> OplyticAnalytics.Instance.getToken() != null && OplyticAnalytics.Instance.getToken().length() > 5);
        assertTrue(backend.server.oplyticTokens.containsValue(OplyticAnalytics.Instance.getToken()));
        // The token is also kept in the SDK's shared preferences under "token".
        assertEquals(OplyticAnalytics.Instance.getToken(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.opylytic.sdk", Context.MODE_PRIVATE).getString("token", ""));
    }

    @Test
    public void eventsWaitOnDiskUntilTheServerTakesThem() throws Exception {
        // Setup nulled the disk cache; the SDK sets it again before it queues events.
        Phone.waitFor(() -> ReflectionHelpers.getField(OplyticAnalytics.Instance, "diskCache") != null);
        register(info, "ivy@example.org", "Ivy", "Ng", 1988);
        Phone.waitFor(() -> backend.server.oplyticEvents.size() >= 1);
        // The first uploaded event carries its name under "_en", here from registering the
        // profile.
        assertEquals("Profile_Created", backend.server.oplyticEvents.get(0).getJSONObject("data").getString("_en"));
        Phone.waitFor(() -> queue().list().length == 0);

        // one made while the server is down waits on disk for it
        backend.server.stop();
        // With the server stopped, an empty intent to the receiver logs one event that cannot be
        // sent.
        new OplyticReceiver().onReceive(info, new Intent());
        Phone.waitFor(() -> queue().list().length == 1);
        // Restarts on the same port, so the queued file is sent and removed.
        backend.server.start(BackendStub.PORT);
        Phone.waitFor(() -> queue().list().length == 0);
    }

    @Test
    public void anEventLoggedBeforeTheTokenIsKeptWholeByOneUploadEngine() throws Exception {
        java.util.Map<String, String> event = new java.util.HashMap<String, String>();
        // The quotes check that the value survives encoding whole.
        event.put(OplyticAnalytics.OPLUserDataName, "Say \"hi\"");
        OplyticAnalytics.Instance.userDataEvent(event);
        Phone.waitFor(() -> backend.server.oplyticEvents.size() >= 1);
        // another screen's start leaves one upload engine running
        java.util.concurrent.ScheduledThreadPoolExecutor engine = ReflectionHelpers.getField(OplyticAnalytics.Instance, "uploadEventExecutor");
        Phone.openInformation();
        assertTrue(engine.isShutdown());
        assertEquals("Say \"hi\"", backend.server.oplyticEvents.get(0).getJSONObject("data").getString(OplyticAnalytics.OPLUserDataName));
    }

    @Test
    public void campaignsAndEngagementsComeBackToTheScreenOnceTheSdkStarts() {
        Phone.waitFor(() -> OplyticAnalytics.Instance.getToken() != null && OplyticAnalytics.Instance.getToken().length() > 5);
        // with the token kept, a screen that opens asks for both on the SDK's "initialized"
        // broadcast, with itself as their listener
        Information_Activity screen = Phone.openInformation();
        java.util.List<Intent> asked = new java.util.ArrayList<Intent>();
        Intent intent;
        // Drains every started service, keeping only the intents whose receiver's listener is this
        // screen.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            OplyticResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
            if (receiver != null && ReflectionHelpers.getField(receiver, "mListener") == screen)
                asked.add(intent);
        }
        // One for campaigns and one for engagements.
        assertEquals(2, asked.size());
        java.util.Map<String, Bundle> answers = new java.util.concurrent.ConcurrentHashMap<String, Bundle>();
        ((OplyticResultReceiver) asked.get(0).getParcelableExtra(RECEIVER))
                .setListener((code, data) -> {
                    answers.put(data.getString("messagetype"), data);
                    screen.onReceiveResult(code, data);
                });
        for (Intent i : asked)
            RuntimeEnvironment.getApplication().startService(i);
        Phone.runStartedServices();
        assertTrue(answers.get("campaigns").getString("results").contains("Welcome to AADE Health"));
        assertTrue(answers.get("engagements").getString("results").contains("engagements"));
    }

    @Test
    public void anAdIsFetchedIntoTheImageView() {
        android.widget.ImageView ad = new android.widget.ImageView(info);
        OplyticAnalytics.Instance.fetchAdFromServer("diabetes", info, ad);
        // Waits until the fetch has set a bitmap drawable on the view.
        Phone.waitFor(() -> ad.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    private static String page(android.app.Activity a) {
        // The SDK's page activities put a WebView as the content view's first child and fill it
        // with loadDataWithBaseURL.
        WebView web = (WebView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theInboxAndTheInAppMessageOpenTheirPages() throws Exception {
        Phone.waitFor(() -> OplyticAnalytics.Instance.getToken() != null && OplyticAnalytics.Instance.getToken().length() > 5);
        OplyticAnalytics.Instance.showInbox(info);
        android.app.Activity inbox = Phone.follow(info);
        // The inbox page carries the app id and the kept token.
        assertTrue(page(inbox).contains("appId=\"GTANDRD\""));
        assertTrue(page(inbox).contains(OplyticAnalytics.Instance.getToken()));
        OplyticAnalytics.Instance.showInAppMessage(info);
        String inApp = page(Phone.follow(info));
        assertTrue(inApp.contains("appId=\"GTANDRD\" token=\"" + OplyticAnalytics.Instance.getToken() + "\""));
        OplyticAnalytics.Instance.getBrowserFingerPrint(info);
        android.app.Activity fingerprint = Phone.follow(info);
        // A back key on the fingerprint page returns true, meaning the activity handled it.
        assertTrue(fingerprint.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK)));
    }
}
