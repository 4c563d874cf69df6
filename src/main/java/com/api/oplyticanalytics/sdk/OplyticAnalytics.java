/*
 * Keeps the SDK's process-wide state (app id, context, token, event cache) in a single enum
 * instance. InitSDK stores the id and context and creates the disk cache and the token receiver.
 * It then either loads a saved token or starts OplyticFingerPrintHelper to obtain one, and starts
 * a background upload loop. The upload loop sends cached events only once a token of five or more
 * characters exists. The event methods turn parameter maps into JSON text in the cache, and the
 * display methods start activities only when initialized, broadcasting an "uninitialized" message
 * otherwise.
 */
package com.api.oplyticanalytics.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public enum OplyticAnalytics implements
        OplyticResultReceiver.Listener {
    Instance;

    /**
     * Public short key strings; within this class only OPLAction is read, as the key under which
     * the payload builders store the event type.
     */
    public final static String OPLEventNameKey = "_en";
    public final static String OPLDateKey = "_dt";
    public final static String OPLUTDateKey = "_ut";
    public final static String OPLPurchaseNameKey = "_pn";
    public final static String OPLPurchasePriceKey = "_pp";
    public final static String OPLPurchaseCountKey = "_ct";
    public final static String OPLPurchaseSKUKey = "_sk";
    public final static String OPLPurchaseCategoryKey = "_ca";
    public final static String OPLPurchaseCurrencyKey = "_cu";
    public final static String OPLPurchaseOrderIdKey = "_po";
    public final static String OPLReferrerCampaignKey = "_rc";
    public final static String OPLReferrerIdKey = "_ri";
    public final static String OPLPushNotificationKey = "_pu";
    public final static String OPLUserDataZipCode = "_zc";
    public final static String OPLUserDataPhone = "_ph";
    public final static String OPLUserDataEmail = "_em";
    public final static String OPLUserDataName = "_nm";
    public final static String OPLAction = "_ac";

    public final static String OPLLatitude = "_la";
    public final static String OPLLongitude = "_lo";

    private final static String ANDROID_API_VERSION_CODE = "1.0-android";
    /**
     * Used as the broadcast action both for the initialized and the uninitialized notice, so
     * receivers must tell them apart by the "message" extra.
     */
    public static final String OPLSDKInitializedMessage = "OplyticSDKInitialized";
    private String mApplicationId = "";
    private Context mAppContext;
    private String mToken = "";

    /**
     * Created in InitSDK, or lazily by the upload task; events logged while it is null are
     * dropped, not queued.
     */
    private OplyticMessageDiskCache diskCache;

    /**
     * Single-threaded scheduler replaced on every startUploadEngine call.
     */
    ScheduledThreadPoolExecutor uploadEventExecutor;

    OplyticFingerPrintHelper fingerPrintHelper;

    public void showInbox(Activity currentActivity)
    {
        if (!haveWeInitialized())
        {
            //Broadcast message notification
            this.sendMessageSDKIsUninitialized();
        }
        else
        {
            Intent myIntent = new Intent(currentActivity, OplyticInboxActivity.class);
            currentActivity.startActivity(myIntent);
        }
    }

    private String uniqueAdDeviceID()
    {
        return OplyticDeviceID.uuid.toString();
    }

    public void log(String msg) {
        Log.d("Oplytic Analytics API", msg);
    }

    public String getVersion() {
        return ANDROID_API_VERSION_CODE;
    }

    /**
     * nextInt(7) + 1 yields 1 to 7, and the "00" pattern pads it, so a roll of 3 gives base +
     * "images/adserver/03.jpg".
     */
    private String randomAdImagePath() {
        String path_to_images = OplyticNetworking.Instance.getBaseUrl() + "images/adserver/";
        DecimalFormat formatter = new DecimalFormat("00");
        int rand_int = new Random().nextInt(7) + 1;
        String image_name = formatter.format(rand_int);
        return path_to_images + image_name + ".jpg";
    }

    /**
     * Unlike the other launchers this checks only that the id is non-null, not the token; the id
     * starts as "", so it also passes before InitSDK.
     */
    public void getBrowserFingerPrint(Activity currentActivity)
    {
        if (getApplicationId() != null) {
            Intent myIntent = new Intent(currentActivity, OplyticFingerPrintActivity.class);
            currentActivity.startActivity(myIntent);
        }
    }

    /**
     * Downloads one randomly chosen image and sets it on the view on the main thread. On an
     * IOException, or a stream that does not decode, the view keeps whatever it showed. The
     * keywords and context arguments do not affect which image is fetched.
     */
    public void fetchAdFromServer(String keywords, Context context,
                                  final ImageView imageView) {
        final String link_to_image = randomAdImagePath();
        // fetched off the main thread, shown on it
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // try-with-resources closes the stream on both paths; decodeStream returns null
                // for data it cannot decode.
                try (InputStream in = new URL(link_to_image).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap ad) {
                if (ad != null)
                    imageView.setImageBitmap(ad);
            }
        }.execute();
    }

    /**
     * When initialized, a null receiver makes this a silent no-op; the request uses the context,
     * id and token saved by InitSDK.
     */
    public void getEngagements(OplyticResultReceiver receiver)
    {
        //Make sure SDK is initalized first
        if (!haveWeInitialized()){
            //Broadcast message notification
            this.sendMessageSDKIsUninitialized();
        } else {

            if (receiver != null) {
                OptlyticAdNetworkIntentService.startActionGetEngagements(mAppContext, mApplicationId, mToken, receiver);
            }
        }
    }

    public void getCampaigns(OplyticResultReceiver receiver)
    {
        //Make sure SDK is initalized first
        if (!haveWeInitialized()) {
            //Broadcast message notification
            this.sendMessageSDKIsUninitialized();
        } else {
        if (receiver != null) {
            OptlyticAdNetworkIntentService.startActionGetCampaigns(mAppContext, mApplicationId, mToken,receiver);
        }
      }
    }

    /**
     * The started activity reads the id and token from this singleton in its onCreate, so the
     * token check here guards that read.
     */
    public void showInAppMessage(Activity currentActivity)
    {
        if (!haveWeInitialized())
        {
            //Broadcast message notification
            this.sendMessageSDKIsUninitialized();
        }
        else
        {
            Intent myIntent = new Intent(currentActivity, OplyticAdGenerationActivity.class);
            currentActivity.startActivity(myIntent);
        }
    }

    /**
     * Built with new Handler() on the thread calling InitSDK, so that thread needs a Looper, for
     * example the main thread; results are delivered to onReceiveResult through setListener(this).
     */
    OplyticResultReceiver mTokenReceiver;

    /**
     * The order matters: id and context must be set before checkTokenAndCalculateIfNeeded, which
     * reads preferences through mAppContext and passes the id on. The receiver must exist before
     * the fingerprint helper that takes it. The upload loop starts last; its first run is
     * immediate but uploads nothing until a valid token exists.
     */
    public void InitSDK(Context context, String applicationID) {
        mApplicationId = applicationID;
        mAppContext = context;
        // made here, before the upload task starts, so events logged before the token is kept
        if (diskCache == null) diskCache = new OplyticMessageDiskCache(context);
        mTokenReceiver = new OplyticResultReceiver(new Handler());
        mTokenReceiver.setListener(this);
        checkTokenAndCalculateIfNeeded();
        startUploadEngine();
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    /**
     * shutdown cancels the earlier executor's periodic task by default, so repeated InitSDK calls
     * do not stack upload loops. The new task runs at once, then 4000 ms after each run ends.
     */
    public void startUploadEngine() {

        if (uploadEventExecutor != null) uploadEventExecutor.shutdown();
        uploadEventExecutor = new ScheduledThreadPoolExecutor(1);
        uploadEventExecutor.scheduleWithFixedDelay(new UploadEventTask(), 0, 4000,TimeUnit.MILLISECONDS);
    }

    /**
     * resultCode is ignored and resultData must be non-null. Any token is kept in memory, but
     * saveDiskToken persists it only at five or more characters. The initialized broadcast is sent
     * whatever the length, while haveWeInitialized still requires five.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        String finalAppToken = resultData.getString("token");
        saveToken(finalAppToken);

        Log.d("OpyDebug", "Token [" + mToken + "]");
        //Broadcast token saved message for app to start using SDK
        sendMessageSDKInitialized();

    }

    private void sendMessageSDKInitialized() {
        //Broadcast token saved message for app to start using SDK
        // Create intent
        Log.d("sender", "Broadcasting Initialized message");
        // LocalBroadcastManager delivers only within this app's process and needs mAppContext,
        // which InitSDK sets.
        Intent intent = new Intent(OPLSDKInitializedMessage);
        intent.putExtra("message", "Oplytic SDK Init");
        // Broadcast it
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }

    private void sendMessageSDKIsUninitialized() {
        // Create intent
        Log.d("sender", "Broadcasting Uninitialized message");
        Intent intent = new Intent(OPLSDKInitializedMessage);
        intent.putExtra("message", "Oplytic SDK is uninitialized");
        // Broadcast it
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }

    /**
     * Reads the same preferences file and "token" key that saveDiskToken writes; returns "" when
     * nothing is saved.
     */
    public String getSavedDiskToken() {

        SharedPreferences prefs = mAppContext.getSharedPreferences(
                "com.opylytic.sdk", Context.MODE_PRIVATE);

        return prefs.getString("token", "");
    }

    public void saveDiskToken(String tokenToSave) {

        // Null or shorter tokens are not written, matching the five-character test elsewhere, so a
        // stored value always reloads as valid. apply commits to disk asynchronously.
        if (tokenToSave != null && tokenToSave.length() >= 5) {
            SharedPreferences prefs = mAppContext.getSharedPreferences(
                    "com.opylytic.sdk", Context.MODE_PRIVATE);

            prefs.edit().putString("token", tokenToSave).apply();
        }
    }

    public void checkTokenAndCalculateIfNeeded() {
        //the app needs to do one time call to get a token (that we generate)
        // that must be stored on disk, that we use in all outgoing API calls after the first
        // if this do not exist, then we need to obtain the token....

        mToken = getSavedDiskToken();
        // A valid saved token skips the server round trip and reports readiness at once.
        if (mToken != null && mToken.length() >= 5) {

            //Broadcast token saved message for app to start using SDK
            sendMessageSDKInitialized();
        } else {
            // Nulling the token keeps haveWeInitialized false until onReceiveResult stores one;
            // the helper's constructor starts loading its page immediately.
            mToken = null;
            //No saved token was found, so obtain one from the server !
            fingerPrintHelper = new OplyticFingerPrintHelper(mAppContext, mApplicationId, mTokenReceiver);
        }
    }

    public String getToken() {
        return mToken;
    }

    private void saveToken(String tokenToSave) {
        mToken = tokenToSave;
        saveDiskToken(tokenToSave);
    }

    /**
     * A token counts only when non-null and at least five characters: "abcd" fails, "abcde"
     * passes.
     */
    private Boolean haveWeInitialized() {
        if (mToken != null && mToken.length() >= 5) {
            return true;
        }

        return false;
    }

    public void purchaseEvent(Map<String, String> parameters) {
        createAndAddPayloadToDiskCache(parameters, "purchase");
    }

    public void customEvent(Map<String, String> parameters) {
        createAndAddPayloadToDiskCache(parameters, "customevent");
    }

    public void crossSellEvent(Map<String, String> parameters) {
        createAndAddPayloadToDiskCache(parameters, "crosssell");
    }

    public void userDataEvent(Map<String, String> parameters) {
        createAndAddPayloadToDiskCache(parameters, "userdata");
    }

    /**
     * Builds JSON text by concatenation and stores it under a fresh UUID, which is also written as
     * the payload's emid. For {"_pn":"Hat"}, type "purchase", id A and token T it yields
     * {"app_id":"A","user_token":"T","data":[{"data":{"_pn": "Hat","_ac":"purchase"},"emid":
     * "<uuid>"}]}. Map keys and values are escaped with JSONObject.quote, but id and token are
     * inserted raw, and a null token becomes the text null. Each entry ends in a comma and _ac is
     * appended last, so an empty map yields only _ac.
     */
    private void createAndAddPayloadToDiskCache(Map<String, String> parameters, String eventType) {

        if (diskCache != null) {

            String payloadString = "{";
            String messageId = UUID.randomUUID().toString();
            payloadString += "\"app_id\":\""+mApplicationId+"\",";
            payloadString += "\"user_token\":\"" + mToken + "\",";
            payloadString += "\"data\":[{";
            payloadString += "\"data\":{";
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                payloadString += JSONObject.quote(entry.getKey()) + ": " + JSONObject.quote(entry.getValue()) + ",";
            }

            payloadString += "\"" + OPLAction + "\":\"" + eventType + "\"";
            payloadString += "},\"emid\": \"" + messageId + "\"}]}";

            diskCache.addMessage(new OplyticMessage(messageId, eventType, payloadString));

            Log.d("OpyDebug",payloadString);

        }
    }

    /**
     * Produces the same JSON layout as createAndAddPayloadToDiskCache but returns it instead of
     * caching it; its emid is a fresh UUID kept nowhere else.
     */
    private String createPayload(Map<String, String> parameters, String eventType) {
        String payloadString ="{";
        payloadString += "\"app_id\":\""+mApplicationId+"\",";
        payloadString += "\"user_token\":\""+mToken+"\",";
        payloadString +="\"data\":[{";
            payloadString +="\"data\":{";
                for (Map.Entry<String, String> entry : parameters.entrySet() )
                {
                    payloadString +=JSONObject.quote(entry.getKey())+": "+JSONObject.quote(entry.getValue())+",";
                }

                payloadString +="\""+OPLAction+"\":\""+eventType+"\"";
            payloadString +="},\"emid\": \""+ UUID.randomUUID().toString()+"\"";


        payloadString +="}]}";

        Log.d("OpyDebug",payloadString);

        return payloadString;
    }

    /**
     * Each run uploads all cached messages in list order once a token is valid, and deletes each
     * one whose response carries a status. A response that fails to parse ends the run, leaving
     * the rest for the next run 4000 ms later. The outer catch keeps an exception from escaping,
     * which would stop the fixed-delay schedule for good.
     */
    private class UploadEventTask implements Runnable {
        public void run() {
            try {
                if (haveWeInitialized()) {
                    if (diskCache == null) {
                        if (mAppContext != null){
                            diskCache = new OplyticMessageDiskCache(mAppContext);
                        }
                        else
                        {
                            return;
                        }
                    }

                    List<OplyticMessage> messages = diskCache.getAllMessages();

                    for (OplyticMessage m : messages){

                        String response = OplyticNetworking.Instance.uploadData(m.getMessage());
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String status = jObject.getString("status");
                             // Only a status of two or more characters deletes the message: "ok"
                             // deletes, while "" or a single character keeps it for retry; a
                             // missing status throws and is caught below.
                             if (status != null && status.length() > 1) {
                            diskCache.deleteMessage(m);

                             }
                        }
                        catch (Throwable t)
                        {
                            // Ends only this run; the executor schedules the next one as usual.
                            return;
                        }

                    }
                }

            }
            catch (Throwable t){
                t.printStackTrace();
            }
        }
    }
}
