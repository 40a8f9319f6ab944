/*
 * Writes an Event as STX, the escaped payload, an escaped check byte from CrcUtil.computeCrc over
 * the unescaped payload, and ETX.
 */
package com.talrelia.driver.event;

import com.talrelia.driver.buffer.Buffer;
import com.talrelia.driver.util.CrcUtil;

public class EventEncoder extends Encoder<Event> {


    /**
     * The ESC prefix keeps these values from being read as frame markers by EventDecoder.
     */
    private void writeEscaped(Buffer buffer, byte part) {
        if (part == 0X10 || part == 0X02 || part == 0X03) {
            buffer.writeByte((byte) 0X10);
        }
        buffer.writeByte(part);
    }

    @Override
    public void encode(Buffer buffer, Event param) {
        buffer.writeByte((byte) 0X02); // header
        byte[] payload = param.toBytes();
        byte crc = CrcUtil.computeCrc(payload);
        for (byte part : payload) {
            writeEscaped(buffer, part);
        }
        writeEscaped(buffer, crc);
        buffer.writeByte((byte) 0X03); // tail
    }
}
