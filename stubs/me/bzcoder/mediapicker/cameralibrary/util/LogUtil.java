// Stand-in for the unserved media picker's log helper (me.bzcoder.mediapicker): hands on to android.util.Log.
package me.bzcoder.mediapicker.cameralibrary.util;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
