/*
 * Builds serial-line frames and reads them back with the driver's own EventEncoder and
 * EventDecoder, so tests use the same format as the app. frame fills one Event and returns its
 * encoded bytes. read polls a device stream, appends each chunk to one buffer kept for the whole
 * call, and decodes after every chunk, so bytes left undecoded wait for the next pass.
 */
package com.talrelia.driver;

import com.talrelia.driver.buffer.Buffer;
import com.talrelia.driver.buffer.BufferFactory;
import com.talrelia.driver.event.Event;
import com.talrelia.driver.event.EventDecoder;
import com.talrelia.driver.event.EventEncoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Frames on the serial line, built and read with the driver's own encoder and decoder. */
public class Frames {

    /**
     * Each int is cast to byte, so only its low eight bits are kept: 0x130 becomes 0x30.
     */
    public static byte[] frame(int code, int arg1, int arg2, byte[] data) {
        Event event = Event.create();
        event.setCode((byte) code);
        event.setArg1((byte) arg1);
        event.setArg2((byte) arg2);
        event.setData(data);
        Buffer buffer = BufferFactory.allocate(8192);
        new EventEncoder().encode(buffer, event);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return bytes;
    }

    /** Reads frames written to the device until count have come or the time is up. */
    public static List<Event> read(InputStream deviceIn, int count, long millis) throws Exception {
        Buffer buffer = BufferFactory.allocate(65536);
        List<Event> events = new ArrayList<>();
        long end = System.currentTimeMillis() + millis;
        // One decode can add several events, so the list may end with more than count.
        while (events.size() < count && System.currentTimeMillis() < end) {
            int available = deviceIn.available();
            if (available > 0) {
                byte[] bytes = new byte[available];
                int n = deviceIn.read(bytes, 0, available);
                buffer.writeBytes(bytes, 0, n);
                new EventDecoder().decode(buffer, events);
            } else {
                Thread.sleep(10);
            }
        }
        return events;
    }
}
