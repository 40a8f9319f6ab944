package com.talrelia.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrelia.driver.event.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriverRoundTripTest {

    @Test
    public void commandGoesOutAsFrameAndReaderFrameIsBroadcast() throws Exception {
        DriverHost host = new DriverHost();
        host.driver.getOperations().mifareReadBlockData((byte) 8);
        List<Event> sent = host.toReader(1);
        assertEquals(1, sent.size());
        assertEquals(0x20, sent.get(0).getArg1());
        assertEquals(0x2A, sent.get(0).getArg2());
        assertArrayEquals(new byte[]{8}, sent.get(0).getData());

        List<Intent> got = host.fromReader(Frames.frame(6, 0x30, 0x29, new byte[]{1, 2, 3}));
        assertEquals(1, got.size());
        assertEquals(TalreliaScanner.EVENT_MIFARE_READ, got.get(0).getAction());
        assertTrue(got.get(0).getBooleanExtra("status", false));
        assertArrayEquals(new byte[]{1, 2, 3}, got.get(0).getByteArrayExtra("data"));
    }
}
