/*
 * Computes an 8-bit CRC over a byte array, shifting right from a start value of 0 and applying
 * 0xB8 whenever the shifted-out bit is 1; an empty array gives 0.
 */
package com.talrelia.driver.util;

public class CrcUtil {

    public static byte computeCrc(byte[] buff) {
        int c = 0;
        for (int i = 0; i < buff.length; i++) {
            // The masking undoes the sign extension of negative bytes. A single 0x01 byte works
            // out to 0x64.
            c = (c ^ buff[i]) & 0xFF;
            for (int j = 0; j < 8; j++) {
                int x = c & 1;
                c = c >> 1;
                if (x == 1) {
                    c = (c ^ 0xB8) & 0xFF;
                }
            }
        }
        return (byte) (c & 0xFF);
    }

    public static boolean verifyCrc(byte[] data, byte crc) {
        byte sum = computeCrc(data);
        if (crc != sum) {
            LogUtil.debugBytes("CRC校验失败", data, 0, data.length);
            LogUtil.debug("CRC校验失败", sum + "!= " + crc);
            return false;
        } else {
            return true;
        }
    }
}
