// Stand-in for the mediation SDK core's log.
package jp.obnotia.vamp.util;

import android.util.Log;

public class VampLog {
    private static final String TAG = "VAMP";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
