/*
 * Starts the Cocos2d-x engine activity, then registers the app's local notification channel so
 * alarms that fire later have a channel to post to. It also holds the badge count that
 * notifications share.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.cpp.utils.NotificationHelper;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    /** Notifications shown since the app started; NotificationHelper counts them for the badge. */
    public static int badgeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationHelper.setLocalNotificationChannelId(this);
    }
}
