/*
 * Static logging front for the whole driver. One shared logger and one level are set through
 * setLogger and setLogLevel, which CardDriver.init calls. Each output method forwards only when a
 * logger is present and the configured level is at or below its category's constant, so the order
 * of those constants decides which categories a level lets through.
 */
package com.talrelia.driver.util;

import com.talrelia.driver.Loggers;
import com.talrelia.driver.TalreliaScanner;

public class LogUtil {

    /**
     * Null until setLogger is called; until then every message is dropped.
     */
    private static Loggers logger;

    // 1000 调试，1001 信息，1003 错误
    private static int logLevel = TalreliaScanner.LOG_LEVEL_INFO; // 默认等级

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Each byte becomes two lowercase digits and a space, with a trailing space kept, so
     * {0x0A,(byte)0xFF} gives "0a ff ".
     */
    public static String toHexString(byte[] data) {
        StringBuilder hexBuff = new StringBuilder();
        for (byte b : data) {
            if (b >= 0 && b <= 0xF) {
                hexBuff.append(0);
            }
            hexBuff.append(Integer.toHexString(b & 0xFF));
            hexBuff.append(' ');
        }
        return hexBuff.toString();
    }

    /**
     * end is clamped like HexUtil.toHexRange, but null data throws here instead of returning
     * "null".
     */
    public static String toHexRange(byte[] data, int offset, int length) {
        int end = offset + length;
        if (end > data.length) {
            end = data.length;
        }
        StringBuilder hexBuff = new StringBuilder();
        for (int i = offset; i < end; ++i) {
            if (data[i] >= 0 && data[i] <= 0xF) {
                hexBuff.append(0);
            }
            hexBuff.append(Integer.toHexString(data[i] & 0xFF));
            hexBuff.append(' ');
        }
        return hexBuff.toString();
    }

    public static void setLogLevel(int logLevel) {
        LogUtil.logLevel = logLevel;
    }

    public static void setLogger(Loggers logger) {
        LogUtil.logger = logger;
    }


    public static void info(String tag, String message) {
        if (logger != null && logLevel <= TalreliaScanner.LOG_LEVEL_INFO) {
            logger.info(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (logger != null && logLevel <= TalreliaScanner.LOG_LEVEL_ERROR) {
            logger.error(tag, message, throwable);
        }
    }

    /**
     * The hex text is built only after the debug check passes, so byte dumps cost nothing at
     * higher levels.
     */
    public static void debugBytes(String tag, byte[] bytes, int from, int length) {
        if (logger != null && logLevel <= TalreliaScanner.LOG_LEVEL_DEBUG) {
            logger.debug(tag, toHexRange(bytes, from, length));
        }
    }

    public static void debug(String tag, String message) {
        if (logger != null && logLevel <= TalreliaScanner.LOG_LEVEL_DEBUG) {
            logger.debug(tag, message);
        }
    }
}
