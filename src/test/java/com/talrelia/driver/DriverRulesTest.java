/*
 * Checks the rules under the driver's jobs. These cover frame decoding from the port, how config
 * replies steer a firmware update, and when command text counts as a QR code. They also cover how
 * Buffer read and write marks follow compaction and growth, and whether the broadcast filter
 * matches the EVENT_ constants. Each driver case builds its own DriverHost, so the port and the
 * collected broadcasts are not shared between tests.
 */
package com.talrelia.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;

import com.talrelia.driver.buffer.Buffer;
import com.talrelia.driver.buffer.BufferFactory;
import com.talrelia.driver.event.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The rules the driver's jobs rest on: framing, the firmware transfer, command text, broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DriverRulesTest {

    @Test
    public void framing() throws Exception {
        DriverHost host = new DriverHost();
        // bytes that must be escaped come through intact
        byte[] special = {0x02, 0x03, 0x10, 0x04};
        List<Intent> got = host.fromReader(Frames.frame(6, 0x30, 0x22, special));
        assertEquals(1, got.size());
        assertArrayEquals(special, got.get(0).getByteArrayExtra("data"));

        // a frame with a bad crc is dropped
        byte[] bad = Frames.frame(6, 0x30, 0x22, new byte[]{4, 5});
        // Flipping the low bit of the second-last byte must be enough for the frame to be dropped.
        bad[bad.length - 2] ^= 0x01;
        assertTrue(host.fromReader(bad).isEmpty());

        // a frame split over two reads
        byte[] whole = Frames.frame(6, 0x30, 0x22, new byte[]{4, 6, 7, 8});
        // The frame is split after 5 bytes, so only the second read completes it.
        got = host.fromReader(Arrays.copyOf(whole, 5), Arrays.copyOfRange(whole, 5, whole.length));
        assertEquals(1, got.size());
        assertArrayEquals(new byte[]{4, 6, 7, 8}, got.get(0).getByteArrayExtra("data"));

        // two frames in one read
        byte[] first = Frames.frame(6, 0x30, 0x22, new byte[]{4, 9});
        byte[] second = Frames.frame(6, 0x30, 0x21, "qr".getBytes(StandardCharsets.UTF_8));
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        // Both frames in one read yield two broadcasts in frame order: card data, then the QR
        // code.
        got = host.fromReader(both);
        assertEquals(2, got.size());
        assertEquals(TalreliaScanner.EVENT_SCANNER_CARD_DATA, got.get(0).getAction());
        assertEquals(TalreliaScanner.EVENT_CAMERA_QRCODE, got.get(1).getAction());
    }

    @Test
    public void firmwareConfigReplies() throws Exception {
        DriverHost host = new DriverHost();
        byte[] image = new byte[100];
        // The last two bytes make this image's version 0x0102.
        image[98] = 0x01;
        image[99] = 0x02;
        host.driver.updateDevice(image);
        assertEquals(0x33, host.toReader(1).get(0).getArg2());

        // a failed config reply is answered with the config request again, and not broadcast
        assertTrue(host.fromReader(Frames.frame(0x15, 0x30, 0x86, null)).isEmpty());
        Event again = host.toReader(1).get(0);
        assertEquals(0x20, again.getArg1());
        assertEquals(0x33, again.getArg2());

        // the reader already has this version: no transfer, the config is broadcast
        byte[] same = DriverJobsTest.config(0x0102);
        List<Intent> got = host.fromReader(Frames.frame(6, 0x30, 0x86, same));
        assertEquals(1, got.size());
        assertEquals(TalreliaScanner.EVENT_SYSTEM_GET_CONFIG, got.get(0).getAction());
        assertArrayEquals(same, got.get(0).getByteArrayExtra("data"));
        // No frame reaches the reader within the wait, so no page is sent.
        assertTrue(host.toReader(1).isEmpty());
    }

    @Test
    public void commandTextThatIsNotValidIsAQrCode() throws Exception {
        DriverHost host = new DriverHost();
        String signed = DriverJobsTest.signed("1080000000A" + "204abcd");
        // The last signature character is swapped between 0 and 1, so it changes whatever it was.
        String wrongSignature = signed.substring(0, signed.length() - 1) + (signed.endsWith("0") ? "1" : "0");
        // Only the leading tag changes, from 0755 to 0756.
        String wrongTag = "0756" + signed.substring(4);
        for (String text : new String[]{wrongSignature, wrongTag}) {
            List<Intent> got = host.fromReader(Frames.frame(6, 0x30, 0x21, text.getBytes(StandardCharsets.UTF_8)));
            assertEquals(1, got.size());
            assertEquals(TalreliaScanner.EVENT_CAMERA_QRCODE, got.get(0).getAction());
            assertEquals(text, new String(got.get(0).getByteArrayExtra("data"), StandardCharsets.UTF_8));
        }
        // Neither text causes any frame to be sent to the reader.
        assertTrue(host.toReader(1).isEmpty());
    }

    @Test
    public void bufferMarksSurviveReadsCompactionAndGrowth() {
        // reading all that was marked keeps the mark
        Buffer buffer = BufferFactory.allocate(8);
        // The mark sits at read index 0; reading all four bytes leaves nothing readable, and reset
        // brings back 4.
        buffer.writeBytes(new byte[]{1, 2, 3, 4}).markRead().readBytes(new byte[4]);
        assertEquals(4, buffer.resetRead().readableBytes());

        // a read mark at the read index moves with compaction
        buffer = BufferFactory.allocate(8);
        // Capacity 8: after 6 bytes written and 4 skipped, the mark sits at 4 and only 2 bytes are
        // free at the end. Writing 4 shifts the 2 unread bytes to the front and the mark to 0,
        // leaving 6 readable. Skipping 2 and then resetting gives 6 again.
        buffer.writeBytes(new byte[6]).skip(4).markRead().writeBytes(new byte[]{7, 8, 9, 10});
        buffer.skip(2);
        assertEquals(6, buffer.resetRead().readableBytes());

        // a write mark moves with compaction
        buffer = BufferFactory.allocate(8);
        // The write mark is at 4 and the write index at 6. After 4 are skipped, writing 4 compacts
        // by 4, so the mark becomes 0 and the write index ends at 6. That gives 6 marked bytes,
        // and resetting the write index to 0 leaves nothing readable.
        buffer.writeBytes(new byte[4]).markWrite().writeBytes(new byte[2]).skip(4).writeBytes(new byte[4]);
        assertEquals(6, buffer.writeMarkedBytes());
        assertEquals(0, buffer.resetWrite().readableBytes());

        // growth makes room, and no mark appears
        buffer = BufferFactory.allocate(4).ensureCapacity(8).writeBytes(new byte[8]);
        assertEquals(8, buffer.readableBytes());
        assertFalse(buffer.hasReadMark());
    }

    @Test
    public void filterListsEveryAction() throws Exception {
        IntentFilter filter = TalreliaScanner.getFilter();
        int actions = 0;
        // getFields lists public fields only, so only public EVENT_ constants are counted.
        for (Field field : TalreliaScanner.class.getFields()) {
            if (field.getName().startsWith("EVENT_")) {
                assertTrue(field.getName(), filter.hasAction((String) field.get(null)));
                actions++;
            }
        }
        // Besides holding each constant, the filter must have exactly as many actions as there are
        // EVENT_ constants.
        assertEquals(actions, filter.countActions());
    }
}
