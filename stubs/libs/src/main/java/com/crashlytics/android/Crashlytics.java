/* Stand-in for the Crashlytics kit (not served by any registry here): reports go to android.util.Log. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user " + identifier);
    }
}
