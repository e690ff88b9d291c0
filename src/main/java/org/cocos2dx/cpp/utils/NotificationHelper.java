/*
 * Posts a high-priority notification for a character message and records the delivery in the app's
 * SQLite database. setLocalNotificationChannelId registers a channel under the package name, and
 * createNotification posts on that same id, so on O and later the channel must exist first or the
 * post is not shown. Each post takes a fresh id from the static notiId counter and raises
 * AppActivity.badgeCount, the shared count pushed to the launcher badge. When the caller supplies
 * SQL, that statement runs and the character's time column is then stamped with the current time.
 */
package org.cocos2dx.cpp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ddre.yamikore.R;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.cpp.AppActivity;

public class NotificationHelper {

    /**
     * Process-wide and starts at 0, so the first notification gets id 1; it resets when the
     * process restarts.
     */
    static int notiId = 0;
    private static String TAG = " android: yamikore: alarm";

    public static void setLocalNotificationChannelId(Context context) {
        LogHelper.logE(TAG, "NotificationHelper setLocalNotificationChannelId");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getPackageName();
            String channelName = context.getString(R.string.app_name);
            // Re-creating an existing channel only updates its name, leaving user-changed
            // importance and vibration as they are.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * sql must be non-null; an empty string skips the database step. A missing thumbnail asset
     * throws IOException before anything is posted.
     */
    public static void createNotification(Context context, int charaId, String charaName, String message, String sql, String notiKey, int notReadCount) throws IOException {
        LogHelper.logE(TAG, "NotificationHelper createNotification " + charaName + " " + message);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String channelID = context.getPackageName();
        LogHelper.logE(TAG, "NotificationHelper ChannelID = [" + channelID + "]");

        NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(context, channelID);
        final Intent viewTheDayIntent = new Intent(context, AppActivity.class);
        // Using notiKey as action and type keeps PendingIntents for different keys distinct
        // despite request code 0; a repeated key gets its charaId extra replaced through
        // FLAG_UPDATE_CURRENT.
        viewTheDayIntent.setAction(notiKey);
        viewTheDayIntent.setType(notiKey);
        // CLEAR_TOP with SINGLE_TOP brings an existing AppActivity forward and delivers the intent
        // to it rather than starting a new instance.
        viewTheDayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        viewTheDayIntent.putExtra("charaId", charaId);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                viewTheDayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String str = charaName + ": " + message;
        String imageFileName = "image/talk_scene/thumb/" + charaId + ".png";
        InputStream stream = context.getAssets().open(imageFileName);
        Bitmap iconBitmap = BitmapFactory.decodeStream(stream);
        stream.close();

        Notification notification;
        // Both branches set the same fields and differ only in the final call that produces the
        // Notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builderCompat.setContentIntent(contentIntent)
                    .setTicker(str)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setGroup("TALK_GROUP_PN")
                    .setContentText(str)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(iconBitmap)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[] {100, 0, 100, 0, 100, 0})
                    .getNotification();
        }else {
            notification = builderCompat.setContentIntent(contentIntent)
                    .setTicker(str)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setGroup("TALK_GROUP_PN")
                    .setContentText(str)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(iconBitmap)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[] {100, 0, 100, 0, 100, 0})
                    .build();
        }

        // A new id per post keeps earlier notifications instead of replacing them, since notify
        // with an existing id updates that notification.
        ++notiId;
        notificationManager.notify(notiId, notification);
        AppActivity.badgeCount++;
        BadgeUtils.setBadge(context, AppActivity.badgeCount);
        if (!sql.isEmpty()) {
            LogHelper.logE(TAG, "SQL createNotification: " + sql);
            SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.ddre.yamikore/files/kanokore.db", null, SQLiteDatabase.OPEN_READWRITE);
            // The cursor is only counted and closed; its rows are not read.
            Cursor res = db.rawQuery(sql, null);
            LogHelper.logE(TAG, "SQL createNotification: " + res.getCount());
            res.close();
            // Unix time in seconds, so milliseconds are divided by 1000; for example, 5500 ms
            // becomes 5.
            long unix_time = System.currentTimeMillis() / 1000L;
            sql = "update characters set time = " + unix_time + " where chara_id = " + charaId;
            LogHelper.logE(TAG, "UPDATE SQL createNotification: " + sql);
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Removes every notification this app has shown; notiId and the badge count are left
     * unchanged.
     */
    public static void cancelAllPreviousNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
