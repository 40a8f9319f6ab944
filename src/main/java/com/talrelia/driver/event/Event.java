/*
 * Holds one framed message: a type byte, a 16-bit length, channel, code, two argument bytes and
 * optional data. toBytes builds the unescaped payload that EventEncoder wraps with start, check
 * and end bytes. EventDecoder fills the same fields back through the setters from a received
 * payload. The type has no setter and is fixed by the factory method used; decoded events come
 * from create().
 */
package com.talrelia.driver.event;

import java.io.Serializable;

public class Event extends Payload implements Serializable {

    public static final byte TYPE_REPLY = '<';
    public static final byte TYPE_EVENT = '3';

    private byte type;
    private int length;
    private byte channel;
    private byte code;
    private byte arg1;
    private byte arg2;
    private byte[] data;

    private Event(byte type) {
        this.type = type;
    }

    public static Event createReply() {
        return new Event(TYPE_REPLY);
    }

    public static Event create() {
        return new Event(TYPE_EVENT);
    }

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] toBytes() {
        // size counts channel, code, arg1, arg2 and the data, but not the two length bytes, and it
        // also overwrites the length field. It is written low byte first: 3 data bytes give size
        // 7, a 9-byte array, and header bytes 07 00.
        int size = 4;
        if (data != null) {
            size = data.length + 4;
        }
        length = size;

        byte[] payload = new byte[2 + size];
        payload[0] = (byte) size;
        payload[1] = (byte) (size >> 8);
        payload[2] = channel;
        payload[3] = code;

        payload[4] = arg1;
        payload[5] = arg2;

        if (data != null) {
            System.arraycopy(data, 0, payload, 6, data.length);
        }

        return payload;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public void setArg1(byte arg1) {
        this.arg1 = arg1;
    }

    public void setArg2(byte arg2) {
        this.arg2 = arg2;
    }

    public boolean isOk() {
        return code == 6;
    }

    public byte getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public byte getChannel() {
        return channel;
    }

    public byte getCode() {
        return code;
    }

    public byte getArg1() {
        return arg1;
    }

    public byte getArg2() {
        return arg2;
    }


    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "事件{" +
                type + " " +
                length + " " +
                channel + " " +
                code + " " +
                arg1 + " " +
                arg2 +
                "}";
    }
}
