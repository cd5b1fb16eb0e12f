package ralvorio.com.tdrver.Utils;

import android.util.Log;

/**
 * Static wrappers over android.util.Log. Callers pass e.getMessage(), which may be null, and
 * Log refuses a null message, so a null is written as "null".
 */
public class MyLog {

    public static void d(String tag, String msg) {
        // String.valueOf on a null String gives the text "null" and never throws.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
