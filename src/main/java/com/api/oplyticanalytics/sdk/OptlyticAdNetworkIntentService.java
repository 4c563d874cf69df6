/*
 * Runs the SDK's network calls off the main thread through an IntentService. Callers use the
 * static start methods, which pack an action string and extras into an Intent and start the
 * service. onHandleIntent then takes each queued Intent in turn on the service's worker thread and
 * calls the matching OplyticNetworking.Instance method. When a receiver was supplied, it posts the
 * result back through that receiver with result code 0. Fetching a token also stores it on the
 * networking singleton.
 */
package com.api.oplyticanalytics.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class OptlyticAdNetworkIntentService extends IntentService {
    /**
     * Each action string selects one branch in onHandleIntent; an Intent with any other action is
     * ignored.
     */
    private static final String ACTION_GETTOKEN = "com.api.oplyticanalytics.oplyticanalytics.action.GETTOKEN";
    private static final String ACTION_UPLOADDATA = "com.api.oplyticanalytics.oplyticanalytics.action.UPLOADDATA";
    private static final String ACTION_GETCAMPAIGNS = "com.api.oplyticanalytics.oplyticanalytics.action.GETCAMPAIGNS";
    private static final String ACTION_GETENGAGEMENTS = "com.api.oplyticanalytics.oplyticanalytics.action.GETENGAGEMENTS";

    /**
     * Extra keys shared by the start methods and onHandleIntent; a key changed on one side alone
     * makes the handler read null.
     */
    private static final String EXTRA_PAYLOAD_PARAM = "com.api.oplyticanalytics.oplyticanalytics.extra.PAYLOAD";
    private static final String EXTRA_FINGERPRINT_PARAM = "com.api.oplyticanalytics.oplyticanalytics.extra.FINGERPRINT";
    private static final String EXTRA_APPID_PARAM = "com.api.oplyticanalytics.oplyticanalytics.extra.APPID";
    private static final String EXTRA_TOKEN_PARAM = "com.api.oplyticanalytics.oplyticanalytics.extra.TOKEN";
    private static final String EXTRA_RECEIVERCALLBACK_PARAM = "com.api.oplyticanalytics.oplyticanalytics.extra.RECIEVERCALLBACK";

    /**
     * The receiver is passed as a Parcelable extra and read back as a ResultReceiver, so the
     * caller gets the token through that object's send callback rather than a return value.
     */
    public static void startActionGetToken(Context context, String fingerprintData, OplyticResultReceiver receiverForToken){
        Intent intent = new Intent(context, OptlyticAdNetworkIntentService.class);
        intent.setAction(ACTION_GETTOKEN);
        intent.putExtra(EXTRA_FINGERPRINT_PARAM, fingerprintData);
        intent.putExtra(EXTRA_RECEIVERCALLBACK_PARAM, receiverForToken);
        context.startService(intent);

    }

    /**
     * Takes no receiver, so the caller is never told whether the upload worked.
     */
    public static void startActionUploadData(Context context, String payloadData){
        Intent intent = new Intent(context, OptlyticAdNetworkIntentService.class);
        intent.setAction(ACTION_UPLOADDATA);
        intent.putExtra(EXTRA_PAYLOAD_PARAM, payloadData);
        context.startService(intent);
    }

    /**
     * Takes the same extras as startActionGetCampaigns; only the action differs, so the reply
     * carries "engagements" as its message type.
     */
    public static void startActionGetEngagements(Context context, String appid, String token, OplyticResultReceiver receiver){
        Intent intent = new Intent(context, OptlyticAdNetworkIntentService.class);
        intent.setAction(ACTION_GETENGAGEMENTS);
        intent.putExtra(EXTRA_APPID_PARAM, appid);
        intent.putExtra(EXTRA_TOKEN_PARAM, token);
        intent.putExtra(EXTRA_RECEIVERCALLBACK_PARAM, receiver);
        context.startService(intent);
    }

    public static void startActionGetCampaigns(Context context, String appid, String token, OplyticResultReceiver receiver){
        Intent intent = new Intent(context, OptlyticAdNetworkIntentService.class);
        intent.setAction(ACTION_GETCAMPAIGNS);
        intent.putExtra(EXTRA_APPID_PARAM, appid);
        intent.putExtra(EXTRA_TOKEN_PARAM, token);
        intent.putExtra(EXTRA_RECEIVERCALLBACK_PARAM, receiver);
        context.startService(intent);
    }


    public OptlyticAdNetworkIntentService() {
        super("OptlyticAdNetworkIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The Intent can be null when the system restarts the service; in that case nothing is
        // done.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GETTOKEN.equals(action)) {
                final String fingerprintData = intent.getStringExtra(EXTRA_FINGERPRINT_PARAM);
                ResultReceiver receiverForToken = intent.getParcelableExtra(EXTRA_RECEIVERCALLBACK_PARAM);
                // The token is saved on OplyticNetworking before the reply is sent, and it is
                // saved even when no receiver was given.
                String token = handleActionGetToken(fingerprintData);
                OplyticNetworking.Instance.setToken(token);

                if (receiverForToken != null){
                    Bundle tokenBundle = new Bundle();
                    tokenBundle.putString("token", token);
                    // This reply uses the camel-case key "messageType", with the action string as
                    // its value. The campaign and engagement replies use the lowercase key
                    // "messagetype", so receivers must read the key that matches the reply they
                    // expect.
                    tokenBundle.putString("messageType", ACTION_GETTOKEN);
                    receiverForToken.send(0,tokenBundle);
                }

            } else if (ACTION_UPLOADDATA.equals(action)) {
                final String payloadData = intent.getStringExtra(EXTRA_PAYLOAD_PARAM);
                OplyticNetworking.Instance.uploadData(payloadData);
            }else if (ACTION_GETCAMPAIGNS.equals(action)){
                final String token = intent.getStringExtra(EXTRA_TOKEN_PARAM);
                final String appid = intent.getStringExtra(EXTRA_APPID_PARAM);
                ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVERCALLBACK_PARAM);
                // This call runs synchronously on the worker thread, so later Intents wait until
                // it returns; its result string is forwarded unchanged under "results".
                String campaignResults = OplyticNetworking.Instance.getCampaign(appid, token);

                if (receiver != null){
                    Bundle tokenBundle = new Bundle();
                    tokenBundle.putString("results", campaignResults);
                    tokenBundle.putString("messagetype", "campaigns");
                    receiver.send(0,tokenBundle);
                }

            }else if (ACTION_GETENGAGEMENTS.equals(action)){
                final String token = intent.getStringExtra(EXTRA_TOKEN_PARAM);
                final String appid = intent.getStringExtra(EXTRA_APPID_PARAM);
                ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVERCALLBACK_PARAM);
                String results = OplyticNetworking.Instance.getEngagement(appid, token);

                if (receiver != null){
                    Bundle tokenBundle = new Bundle();
                    tokenBundle.putString("results", results);
                    tokenBundle.putString("messagetype", "engagements");
                    receiver.send(0,tokenBundle);
                }
            }
        }
    }

    /**
     * Passes the fingerprint string to OplyticNetworking.getToken and returns its answer as is.
     */
    private String handleActionGetToken(String fingerPrintData){
        return OplyticNetworking.Instance.getToken(fingerPrintData);
    }
    private void handleActionUploadGeneralData(String dataToPush){

        OplyticNetworking.Instance.uploadData(dataToPush);
    }
}
