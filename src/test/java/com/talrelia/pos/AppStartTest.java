/*
 * Starts MainActivity against a server offering code 11, then checks the title, the device status
 * line and the frames the app writes to the reader.
 */
package com.talrelia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.talrelia.driver.event.Event;
import com.talrelia.pos.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A1, A2: the app starts as its host starts it, and the screen starts the device. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainScreenShowsVersionAndStatusAndOpensTheScanner() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            assertEquals("Cheoa v1.1.1", ((TextView) activity.findViewById(R.id.imei)).getText().toString());
            assertEquals(activity.getString(R.string.dev_status_2, "0"),
                    ((TextView) activity.findViewById(R.id.result)).getText().toString());
            // toReader waits up to three seconds and may return more than one frame, so every
            // returned frame must carry arg1 0x20 and arg2 0x24.
            List<Event> frames = host.toReader(1);
            assertFalse(frames.isEmpty());
            for (Event frame : frames) {
                assertEquals(0x20, frame.getArg1());
                assertEquals(0x24, frame.getArg2());
            }
        }
    }
}
