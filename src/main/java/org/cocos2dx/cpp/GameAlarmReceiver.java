/*
 * Turns a fired alarm broadcast into a notification. Everything the notification needs arrives in
 * the intent's extras, which are passed unchanged to NotificationHelper.createNotification.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.cocos2dx.cpp.utils.LogHelper;
import org.cocos2dx.cpp.utils.NotificationHelper;

/**
 * Receives the alarms that AlarmHelper sets and shows the character's message as a notification.
 */
public class GameAlarmReceiver extends BroadcastReceiver {

    private static String TAG = " android: yamikore: receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Missing int extras become 0 and missing string extras become null. These PN_ keys
            // must match the keys the scheduling side puts on the intent; AppTest checks PN_KEY,
            // PN_CHARA_ID and PN_MESSAGE.
            NotificationHelper.createNotification(context, intent.getIntExtra("PN_CHARA_ID", 0),
                    intent.getStringExtra("PN_CHARA_NAME"), intent.getStringExtra("PN_MESSAGE"),
                    intent.getStringExtra("PN_SQL_QUERY"), intent.getStringExtra("PN_KEY"),
                    intent.getIntExtra("PN_BADGE_COUNT", 0));
        } catch (IOException e) {
            // An IOException is only logged, so the broadcast ends without a notification and no
            // retry is made.
            LogHelper.logE(TAG, e.toString());
        }
    }
}
