/*
 * Asks the launcher to show a number on the app icon. It sends the badge-count broadcast, naming
 * this package and the AppActivity class as the target.
 */
package org.cocos2dx.cpp.utils;

import android.content.Context;
import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;

public class BadgeUtils {

    /** Shows the count on the launcher icon through the launchers' badge broadcast. */
    public static void setBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", AppActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
