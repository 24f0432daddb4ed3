package lib.util;

import android.util.Log;

/**
 * The library's log, under one tag, over android.util.Log.
 */
public class Logger {
    private static final String TAG = "LdTrack";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
