/*
 * Wraps a firmware byte array, reading its version big-endian from the last two bytes, and hands
 * out copied slices of it.
 */
package com.talrelia.driver.firmware;

import java.util.Objects;

public class Firmware implements FirmwareImage{

    private byte[] data;
    private int version;

    private Firmware(byte[] bytes) {
        this.data = bytes;
        // Needs at least two bytes; final bytes 0x01, 0x02 give version 258.
        this.version = toUnsignedShort(bytes[bytes.length - 2], bytes[bytes.length - 1]);
    }

    public static int toUnsignedShort(byte hi, byte lo) {
        // Masking with 0xFF stops sign extension, so 0xFF, 0xFF gives 65535 rather than -1.
        return ((hi & 0XFF) << 8) | (lo & 0XFF);
    }

    public static Firmware parse(byte[] bytes) {
        return new Firmware(bytes);
    }

    private void checkLoaded() {
        Objects.requireNonNull(data, "未载入固件");
    }

    @Override
    public int size() {
        checkLoaded();
        return data.length;
    }

    @Override
    public byte[] slice(int offset, int length) {
        checkLoaded();
        // Slices past the end are shortened: with size 100, offset 90 and length 20, only 10 bytes
        // are copied.
        if ((offset + length) > data.length)
            length = data.length - offset;
        byte[] cpy = new byte[length];
        System.arraycopy(data, offset, cpy, 0, length);
        return cpy;
    }

    public int getVersion() {
        return version;
    }

}
