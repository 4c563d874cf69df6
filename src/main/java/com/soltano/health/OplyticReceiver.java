/*
 * Logs a message and reports a Profile_Created user-data event to the Oplytic analytics SDK each
 * time a broadcast arrives, without reading anything from the intent.
 */
package com.soltano.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.api.oplyticanalytics.sdk.OplyticAnalytics;

import java.util.HashMap;
import java.util.Map;

public class OplyticReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.v("aade", "sent to oplytic");
     Map<String, String> dataMap = new HashMap<String ,String>();
     dataMap.put("_en", "Profile_Created");
     OplyticAnalytics.Instance.userDataEvent(dataMap);
     
   }
  
 }
