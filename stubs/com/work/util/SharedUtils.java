/*
 * Stand-in for the vendor's utility library (not served by any registry): holds the app's shared
 * preferences.
 */
package com.work.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
