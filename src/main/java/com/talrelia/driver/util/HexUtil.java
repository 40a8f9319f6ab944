/*
 * Turns bytes into lowercase hex text with an optional separator, and turns hex text into a byte
 * array of fixed length, padding or trimming it first.
 */
package com.talrelia.driver.util;

public class HexUtil {
    public static String toHex(byte[] data) {
        return toHexWithSeparator(data, 0, data.length, null);
    }

    public static String toHexRange(byte[] data, int start, int length) {
        return toHexWithSeparator(data, start, length, null);
    }

    public static String toHexWithSeparator(byte[] data, int start, int length, String sep) {
        if (data == null) {
            return "null";
        }
        StringBuilder hexBuff = new StringBuilder();
        // end is clamped to the array, so an overlong length is cut short; a negative start would
        // still throw.
        int end = start + length;
        if (end > data.length) {
            end = data.length;
        }
        for (int i = start; i < end; ++i) {
            // Values 0 to 15 get a leading zero, and negative bytes already give two digits
            // through the & 0xFF mask.
            if (data[i] >= 0 && data[i] <= 0xF) {
                hexBuff.append(0);
            }
            hexBuff.append(Integer.toHexString(data[i] & 0xFF));
            if (sep != null) {
                hexBuff.append(sep);
            }
        }
        return hexBuff.toString();
    }

    public static byte[] hexToBytes(String str, int len) {
        return hexToBytesPadded(str, len, false);
    }

    /**
     * The text is fitted to exactly 2*len characters. Short text is padded with '0' at the front
     * (isHead) or the back, so "ABC" with len 2 becomes {0x0A,0xBC} or {0xAB,0xC0}. Text that is
     * too long loses its leading characters in both modes, so "123456" gives {0x34,0x56}. Null
     * gives len zero bytes.
     */
    public static byte[] hexToBytesPadded(String str, int len, boolean isHead) {
        if (str == null) {
            return new byte[len];
        }
        byte[] data = new byte[len];
        int padding = (len << 1) - str.length();
        StringBuilder sbPadding = new StringBuilder();
        if (isHead) {
            for (; padding > 0; padding = padding - 1) {
                sbPadding.append('0');
            }
            sbPadding.append(str);
        } else {
            sbPadding.append(str);
            for (; padding > 0; padding = padding - 1) {
                sbPadding.append('0');
            }
        }
        String finalStr = sbPadding.toString();
        if (padding < 0) {
            finalStr = finalStr.substring(0 - padding, finalStr.length());
        }
        // Upper case lets 'A' to 'F' map by subtracting 7 after '0': 'A'-'0' is 17, minus 7 is 10.
        // Non-hex characters are not rejected and yield arbitrary values.
        finalStr = finalStr.toUpperCase();


        for (int loop = 0; loop < len; loop++) {
            int byteIntVal = loop << 1;
            char charHH = finalStr.charAt(byteIntVal);
            char charLL = finalStr.charAt(byteIntVal + 1);
            byte byteHH = (byte) (charHH - '0');
            byte byteLL = (byte) (charLL - '0');
            if (byteHH > 9) byteHH = (byte) (byteHH - 7);
            if (byteLL > 9) byteLL = (byte) (byteLL - 7);
            // 'B' and 'C' give 11*16+12 = 188, which is stored as the signed byte -68, or 0xBC.
            data[loop] = (byte) ((byteHH << 4) + byteLL);
        }
        return data;
    }
}
