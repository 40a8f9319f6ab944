/*
 * Stand-in for the vendor's utility library (not served by any registry): each kind of toast is a
 * plain Toast of the text or string id, shown on the main thread.
 */
package com.work.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    public static void error(Context context, String text) {
        show(context, text);
    }

    public static void error(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void success(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void warning(Context context, String text) {
        show(context, text);
    }

    private static void show(Context context, String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> show(context, text));
        }
    }
}
