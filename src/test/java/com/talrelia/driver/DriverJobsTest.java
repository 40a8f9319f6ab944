/*
 * Drives a CardDriver over a serial port through DriverHost. The tests check the frames it writes
 * for each call and the broadcasts it makes for each frame the reader sends. Frames are built and
 * read back with Frames. A written frame is checked by its two command bytes and its data; a
 * broadcast is checked by its action, a true status and its data. config, offset and signed build
 * the reader answers and the command text that the firmware and command-text tests need.
 */
package com.talrelia.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrelia.driver.core.CardDriver;
import com.talrelia.driver.event.Event;
import com.talrelia.driver.instruction.Checksum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** D1-D8: each job of the driver, as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class DriverJobsTest {

    /**
     * Command bytes are masked with 0xFF, so values of 0x80 and above, which are negative as Java
     * bytes, compare as 0-255.
     */
    private static void assertFrame(Event frame, int arg1, int arg2, byte[] data) {
        assertEquals(arg1, frame.getArg1() & 0xFF);
        assertEquals(arg2, frame.getArg2() & 0xFF);
        assertArrayEquals(data, frame.getData());
    }

    /**
     * Exactly one broadcast must have come, with status true; a missing data extra matches only an
     * expected null.
     */
    private static void assertBroadcast(List<Intent> got, String action, byte[] data) {
        assertEquals(1, got.size());
        assertEquals(action, got.get(0).getAction());
        assertTrue(got.get(0).getBooleanExtra("status", false));
        assertArrayEquals(data, got.get(0).getByteArrayExtra("data"));
    }

    @Test
    public void d1InitBuildsTheDriverAndCallsBeforeInitThrow() throws Exception {
        // The static instance is read, cleared and then restored in finally, so the calls below
        // meet an uninitialised scanner and later tests get the app's scanner back.
        Field instance = TalreliaScanner.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object appScanner = instance.get(null);
        instance.set(null, null);
        try {
            NullPointerException e = assertThrows(NullPointerException.class, TalreliaScanner::start);
            assertEquals("尚未初始化", e.getMessage());
            assertThrows(NullPointerException.class, TalreliaScanner::operate);
            assertThrows(NullPointerException.class, () -> TalreliaScanner.updateDevice(new byte[]{0, 1}));

            DriverHost host = new DriverHost();
            // After init, the same static calls work, and the first one writes a frame to the
            // port.
            assertTrue(TalreliaScanner.init(1024, host.port.getFis(), host.port.getFos(), host.app, 1));
            TalreliaScanner.operate().validateHardware();
            assertFrame(host.toReader(1).get(0), 0x20, 0x20, null);
        } finally {
            instance.set(null, appScanner);
        }
    }

    @Test
    public void d2ReaderFrameIsBroadcastWithStatusAndData() throws Exception {
        DriverHost host = new DriverHost();
        byte[] card = {0x04, 0x11, 0x22, 0x33, 0x44};
        // As the tests use it, a first byte of 6 marks a good reply and 0x15 a failed one (see
        // d3); 0x30 0x22 carries card data.
        List<Intent> got = host.fromReader(Frames.frame(6, 0x30, 0x22, card));
        assertBroadcast(got, TalreliaScanner.EVENT_SCANNER_CARD_DATA, card);
        // card data goes to this app alone
        assertEquals(host.app.getPackageName(), got.get(0).getPackage());
    }

    @Test
    public void d3SystemCommandsAndTheirFailureReplies() throws Exception {
        DriverHost host = new DriverHost();
        CardDriver.CardOperations ops = host.driver.getOperations();
        ops.validateHardware();
        ops.setSystemConfig(new byte[]{1, 2});
        ops.getSystemConfig();
        ops.openCardScanner();
        ops.sendToPort232(new byte[]{3});
        ops.sendToPort485(new byte[]{4});
        ops.sendCustomBytes((byte) 0x40, (byte) 0x22, new byte[]{5});
        // Frames leave in the order of the calls, and sendCustomBytes passes both command bytes
        // through unchanged.
        List<Event> sent = host.toReader(7);
        assertEquals(7, sent.size());
        assertFrame(sent.get(0), 0x20, 0x20, null);
        assertFrame(sent.get(1), 0x20, 0x21, new byte[]{1, 2});
        assertFrame(sent.get(2), 0x20, 0x33, null);
        assertFrame(sent.get(3), 0x20, 0x24, null);
        assertFrame(sent.get(4), 0x20, 0x31, new byte[]{3});
        assertFrame(sent.get(5), 0x20, 0x32, new byte[]{4});
        assertFrame(sent.get(6), 0x40, 0x22, new byte[]{5});

        // A success reply to set-config broadcasts nothing; only the 0x15 failure reply is
        // broadcast, with status false and no data.
        assertTrue(host.fromReader(Frames.frame(6, 0x20, 0x21, null)).isEmpty());
        List<Intent> failed = host.fromReader(Frames.frame(0x15, 0x20, 0x21, null));
        assertEquals(1, failed.size());
        assertEquals(TalreliaScanner.EVENT_SYSTEM_SET_CONFIG, failed.get(0).getAction());
        assertFalse(failed.get(0).getBooleanExtra("status", true));
        assertNull(failed.get(0).getByteArrayExtra("data"));
    }

    @Test
    public void d4MifareCommandsAndAnswers() throws Exception {
        DriverHost host = new DriverHost();
        CardDriver.CardOperations ops = host.driver.getOperations();
        byte[] key = {1, 2, 3, 4, 5, 6};
        ops.mifareValidateSectorByKeyA((byte) 1, key);
        ops.mifareValidateSectorByKeyB((byte) 2, key);
        ops.mifareReadBlockData((byte) 8);
        ops.mifareWriteBlockData((byte) 9, new byte[]{7, 7});
        // Values go out little-endian after the block byte: 0x01020304 as 4,3,2,1, and 258
        // (0x0102) as 2,1,0,0.
        ops.mifareBlockAddValue((byte) 10, 0x01020304);
        ops.mifareBlockMinusValue((byte) 11, 258);
        ops.mifareCopyBlockData((byte) 12, (byte) 13);
        ops.mifareSleep();
        List<Event> sent = host.toReader(8);
        assertEquals(8, sent.size());
        assertFrame(sent.get(0), 0x20, 0x28, new byte[]{1, 1, 2, 3, 4, 5, 6});
        assertFrame(sent.get(1), 0x20, 0x29, new byte[]{2, 1, 2, 3, 4, 5, 6});
        assertFrame(sent.get(2), 0x20, 0x2A, new byte[]{8});
        assertFrame(sent.get(3), 0x20, 0x2B, new byte[]{9, 7, 7});
        assertFrame(sent.get(4), 0x20, 0x2C, new byte[]{10, 4, 3, 2, 1});
        assertFrame(sent.get(5), 0x20, 0x2D, new byte[]{11, 2, 1, 0, 0});
        // The copy frame puts the second argument, 13, before the first, 12.
        assertFrame(sent.get(6), 0x20, 0x2E, new byte[]{13, 12});
        assertFrame(sent.get(7), 0x20, 0x2F, null);

        String[] answers = {TalreliaScanner.EVENT_MIFARE_VALIDATE_KEYA, TalreliaScanner.EVENT_MIFARE_VALIDATE_KEYB,
                TalreliaScanner.EVENT_MIFARE_READ, TalreliaScanner.EVENT_MIFARE_WRITE,
                TalreliaScanner.EVENT_MIFARE_ADD_VALUE, TalreliaScanner.EVENT_MIFARE_MINUS_VALUE,
                TalreliaScanner.EVENT_MIFARE_COPY, TalreliaScanner.EVENT_MIFARE_SLEEP};
        // Reply codes run from 0x27 to 0x2E in the order of answers, so i=0 sends 0x27 for key A
        // and i=7 sends 0x2E for sleep; each must broadcast its own data.
        for (int i = 0; i < answers.length; i++) {
            byte[] data = {(byte) i, 0x55};
            assertBroadcast(host.fromReader(Frames.frame(6, 0x30, 0x27 + i, data)), answers[i], data);
        }
    }

    @Test
    public void d5CpuCardAndSamCommandsAndAnswers() throws Exception {
        DriverHost host = new DriverHost();
        CardDriver.CardOperations ops = host.driver.getOperations();
        ops.cpuApdu(new byte[]{0x00, (byte) 0xA4});
        ops.samActive((byte) 1, 9600);
        ops.samApdu((byte) 2, new byte[]{0x00, (byte) 0x84});
        List<Event> sent = host.toReader(3);
        assertEquals(3, sent.size());
        assertFrame(sent.get(0), 0x20, 0x27, new byte[]{0x00, (byte) 0xA4});
        // The baud rate goes out as four little-endian bytes after the slot byte: 9600 is 0x2580,
        // giving 0x80, 0x25, 0, 0.
        assertFrame(sent.get(1), 0x20, 0x23, new byte[]{1, (byte) 0x80, 0x25, 0, 0});
        assertFrame(sent.get(2), 0x20, 0x26, new byte[]{2, 0x00, (byte) 0x84});

        byte[] answer = {(byte) 0x90, 0x00};
        assertBroadcast(host.fromReader(Frames.frame(6, 0x30, 0x26, answer)), TalreliaScanner.EVENT_RFID_APDU, answer);
        assertBroadcast(host.fromReader(Frames.frame(6, 0x30, 0x23, answer)), TalreliaScanner.EVENT_SAM_ACTIVE, answer);
        assertBroadcast(host.fromReader(Frames.frame(6, 0x30, 0x25, answer)), TalreliaScanner.EVENT_SAM_APDU, answer);
    }

    /** The reader's config reply: version in bytes 0-1, the scanner type in byte 10. */
    static byte[] config(int version) {
        // The version is big-endian, so 0x0101 gives bytes 1 and 1; byte 10 takes the scanner type
        // that TalreliaScanner reports.
        byte[] config = new byte[11];
        config[0] = (byte) (version >> 8);
        config[1] = (byte) version;
        config[10] = (byte) TalreliaScanner.getScannerType();
        return config;
    }

    static byte[] offset(int offset) {
        // Four little-endian bytes: 1024 gives 0, 4, 0, 0, and 2500 (0x09C4) gives 0xC4, 9, 0, 0.
        return new byte[]{(byte) offset, (byte) (offset >> 8), (byte) (offset >> 16), (byte) (offset >> 24)};
    }

    @Test
    public void d6FirmwareUpdateSendsEveryPage() throws Exception {
        DriverHost host = new DriverHost();
        byte[] image = new byte[2500];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        // The last two bytes make the image's version 0x0102, which differs from the 0x0101 the
        // reader reports below, so the transfer starts; firmwareConfigReplies shows that a
        // reported 0x0102 stops it.
        image[2498] = 0x01;
        image[2499] = 0x02;
        host.driver.updateDevice(image);
        assertFrame(host.toReader(1).get(0), 0x20, 0x33, null);

        List<Intent> updating = host.fromReader(Frames.frame(6, 0x30, 0x86, config(0x0101)));
        assertEquals(TalreliaScanner.EVENT_SYSTEM_UPDATING, updating.get(0).getAction());
        assertTrue(updating.get(0).getBooleanExtra("status", false));
        // Pages are 1024 bytes from offsets 0, 1024 and 2048, the last holding 452 bytes; each
        // frame is the 4-byte offset followed by the page.
        for (int page = 0; page < 3; page++) {
            // The first page follows the config reply unasked; each later page needs the reader to
            // ask for it with 0x82 and that page's offset.
            if (page > 0) {
                host.fromReader(Frames.frame(6, 0x30, 0x82, offset(page * 1024)));
            }
            int from = page * 1024;
            byte[] expected = new byte[4 + Math.min(1024, image.length - from)];
            System.arraycopy(offset(from), 0, expected, 0, 4);
            System.arraycopy(image, from, expected, 4, expected.length - 4);
            assertFrame(host.toReader(1).get(0), 0x20, 0x22, expected);
        }
        // Asking at 2500, the image length, gets the finish command 0x20 0x30 instead of a page,
        // and the reader's 0x83 reply brings the updated broadcast.
        host.fromReader(Frames.frame(6, 0x30, 0x82, offset(2500)));
        assertFrame(host.toReader(1).get(0), 0x20, 0x30, null);
        assertBroadcast(host.fromReader(Frames.frame(6, 0x30, 0x83, null)), TalreliaScanner.EVENT_SYSTEM_UPDATED, null);
    }

    /** "0755", the entries (type digit, two-digit length, data), then the MD5 of key + text. */
    static String signed(String entries) {
        // The digest covers the key plus the text, not the text alone, and is appended as 32 hex
        // characters.
        String text = "0755" + entries;
        return text + Checksum.computeChecksum("YOUR_SIGNING_KEY" + text);
    }

    @Test
    public void d7SignedCommandTextRequestsEachFile() throws Exception {
        DriverHost host = new DriverHost();
        // Three entries: type 1, length 08, data 0000000A; type 2, length 04, data abcd; type 1,
        // length 08, data 12345678.
        String text = signed("1080000000A" + "204abcd" + "10812345678");
        // Valid command text is consumed, and nothing is broadcast for it.
        assertTrue(host.fromReader(Frames.frame(6, 0x30, 0x21, text.getBytes(StandardCharsets.UTF_8))).isEmpty());
        List<Event> sent = host.toReader(2);
        assertEquals(2, sent.size());
        // Each type-1 entry's eight hex digits become four bytes after 3, 4; the empty read below
        // shows that the type-2 entry produces no frame.
        assertFrame(sent.get(0), 0x20, 0x21, new byte[]{3, 4, 0, 0, 0, 0x0A});
        assertFrame(sent.get(1), 0x20, 0x21, new byte[]{3, 4, 0x12, 0x34, 0x56, 0x78});
        assertTrue(host.toReader(1).isEmpty());
    }

    @Test
    public void d8StopEndsReadingAndStartResumes() throws Exception {
        DriverHost host = new DriverHost();
        host.driver.stop();
        // The pause lets the driver stop reading before the reader writes.
        Thread.sleep(100);
        // While the driver is stopped, the frame stays unread on the port and nothing is
        // broadcast.
        assertEquals(Arrays.asList(), host.fromReader(Frames.frame(6, 0x30, 0x22, new byte[]{4, 1})));
        // started again, it reads what waited on the port
        host.driver.start();
        // No new bytes are written; fromReader only waits for the broadcast of the bytes left on
        // the port.
        assertBroadcast(host.fromReader(), TalreliaScanner.EVENT_SCANNER_CARD_DATA, new byte[]{4, 1});
    }
}
