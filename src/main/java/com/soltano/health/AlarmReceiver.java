/*
 * Turns an alarm broadcast carrying a "goalAlarm" goal id into a status-bar notification.
 * onReceive opens an AADEDatasource and looks up the goal. The goal's reminder alert becomes the
 * text and the app name the title. A PendingIntent reopens MainActivity with the same goal id. The
 * notification is built by reflection before Honeycomb and with Notification.Builder from
 * Honeycomb on. It is posted under the goal id, so each goal shows at most one notification at a
 * time.
 */
package com.soltano.health;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			AADEDatasource datasource = new AADEDatasource(context);
			datasource.open();

			// The extra is read as an int and turned into a String because getGoalById takes the
			// id as text; a missing extra reads as 0.
			GoalListItem gi = datasource.getGoalById(String.valueOf(extras.getInt("goalAlarm")));

			CharSequence contentTitle = context.getResources().getString(R.string.app_name);
			CharSequence contentText = gi.getReminder().getAlert();

			Intent notifyIntent = new Intent(context, MainActivity.class);
			notifyIntent.putExtra("goalAlarm", gi.getId());
			notifyIntent.removeExtra("boostAlarm");
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The goal id is the request code, so each goal's notification keeps its own
			// PendingIntent; FLAG_UPDATE_CURRENT only refreshes the same goal's extras.
			PendingIntent intentNext = PendingIntent.getActivity(context, gi.getId(), notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = null;

			// Before Honeycomb there is no Notification.Builder, so setLatestEventInfo is called
			// by reflection; any reflection exception is swallowed and leaves the notification
			// without its event info.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				notification = new Notification();
				try {
					Method deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class,
							CharSequence.class, CharSequence.class, PendingIntent.class);
					deprecatedMethod.invoke(notification, context, contentTitle, contentText, intentNext);

				} catch (NoSuchMethodException e) {
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				} catch (InvocationTargetException e) {
				}
			} else {
				Notification.Builder builder = new Notification.Builder(context)
						.setContentIntent(intentNext)
						.setContentText(contentText)
						.setSmallIcon(R.drawable.notification)
						.setContentTitle(contentTitle);
				// setColor exists only from Lollipop and build() only from Jelly Bean; older
				// builders fall back to getNotification().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					builder.setColor(context.getResources().getColor(R.color.aade_orange));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					notification = builder.build();
				else
					notification = builder.getNotification();

			}

			// Assigning flags replaces whatever flags the builder set: FLAG_INSISTENT repeats the
			// sound until the notification is cancelled or the shade is opened, and
			// FLAG_AUTO_CANCEL removes it when tapped.
			notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
			// Using the goal id as the notification id makes a later alarm for the same goal
			// replace the earlier notification rather than add a second one.
			mNotificationManager.notify(gi.getId(), notification);
		}
	}
}
