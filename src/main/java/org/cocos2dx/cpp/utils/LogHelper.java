/*
 * Writes error messages to the Android log under the caller's tag.
 */
package org.cocos2dx.cpp.utils;

import android.util.Log;

public class LogHelper {

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }
}
