/*
 * Schedules and cancels exact wake-up alarms that broadcast character message data to
 * GameAlarmReceiver. Scheduling and cancelling both build their PendingIntent through
 * getAlarmIntent. Its identity is the character id as request code plus a key made from id and
 * day, so the two paths match only while that key is derived the same way.
 */
package org.cocos2dx.cpp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.cocos2dx.cpp.GameAlarmReceiver;

public class AlarmHelper {

	private static String TAG = " android: yamikore:";

	/**
	 * A badgeCount of -1 cancels all known alarms instead of scheduling one. A time (epoch
	 * milliseconds) that has already been reached schedules nothing.
	 */
	public static void setAlarmNotification(Context context, int charaID, String name, String message, String sql, long time, int badgeCount, int day) {
		if (badgeCount == -1) {
			cancelAlarm(context);
			return;
		}
		try {
			Log.w(TAG, "setAlarmNotification currentTimeMillis()=" + System.currentTimeMillis() + "  ,  time=" + time);
			PendingIntent alarmIntent;
			if (badgeCount == -1 || System.currentTimeMillis() >= time) {
				return;
			}
			LogHelper.logE(TAG, "setAlarmNotification delayTime=" + ((time - System.currentTimeMillis()) / 1000L) + ", charaId=" + charaID
					+ ", badgeCount=" + badgeCount + ", noReadCount=" + day + ", charaName=" + name + ", message=" + message);
			alarmIntent = getAlarmIntent(context, charaID, name, message, sql, badgeCount, day, false);
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// M and later use the idle-allowed call so the alarm still fires in Doze; from KitKat
			// on, plain set may fire inexactly.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, alarmIntent);
			} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarms.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent);
			} else {
				alarms.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
			}
		} catch (RuntimeException e) {
			LogHelper.logE(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * @param create true to cancel any existing PendingIntent before creating a new one,
	 *               false to update the existing one.
	 */
	private static PendingIntent getAlarmIntent(Context context, int id, String name, String message, String sql, int badgeCount, int day, boolean create) {
		// For example, id 3 and day 5 give CHARA_305. Set as both action and type, it keeps each
		// day's alarm distinct even though they share the request code.
		String addedAlarmKey = "CHARA_" + ((id * 100) + day);
		Intent intent = new Intent(context, GameAlarmReceiver.class);
		intent.setAction(addedAlarmKey);
		// Cancel passes null here; extras play no part in PendingIntent matching, so the cancel
		// intent still matches the scheduled one.
		if (null != message) {
			intent.putExtra("PN_CHARA_NAME", name);
			intent.putExtra("PN_MESSAGE", message);
			intent.putExtra("PN_SQL_QUERY", sql);
			intent.putExtra("PN_BADGE_COUNT", badgeCount);
		}
		intent.putExtra("PN_KEY", addedAlarmKey);
		intent.putExtra("PN_CHARA_ID", id);
		intent.setType(addedAlarmKey);
		Log.w(TAG, "setAlarmNotification getBroadcast key=[" + addedAlarmKey + "]");
		return PendingIntent.getBroadcast(context, id, intent, create ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void cancelAlarm(Context context) {
		LogHelper.logE(TAG, "cancelAlarm");
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Only ids 1 to 10 and days 0 to 12 are covered; alarms outside that range stay scheduled.
		for (int i = 1; i <= 10; i++) {
			for (int j = 0; j <= 12; j++) {
				PendingIntent alarmIntent = getAlarmIntent(context, i, null, null, null, -1, j, true);
				alarms.cancel(alarmIntent);
				alarmIntent.cancel();
			}
		}
	}
}
