/*
 * Formats a date as yyyy-MM-dd HH:mm:ss in the device locale, building a new formatter on each
 * call.
 */
package com.talrelia.pos.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getYYYY_MM_dd_HH_mm_ss(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
