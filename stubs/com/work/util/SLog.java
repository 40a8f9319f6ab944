/*
 * Stand-in for the vendor's utility library (not served by any registry): logs to android.util.Log.
 */
package com.work.util;

import android.util.Log;

public class SLog {
    public static void e(String msg) {
        Log.e("SLog", msg);
    }
}
