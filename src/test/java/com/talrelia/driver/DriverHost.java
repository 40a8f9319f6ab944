package com.talrelia.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talrelia.driver.core.CardDriver;
import com.talrelia.driver.event.Event;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android_serialport_api.SerialPort;

/**
 * A driver of its own on a serial port of its own, broadcasting to the Robolectric application,
 * whose broadcasts are collected.
 */
public class DriverHost {
    private static int ports;

    public final Application app = RuntimeEnvironment.getApplication();
    public final SerialPort port = new SerialPort(new File("/dev/ttyTEST" + ports++), 230400, 0);
    public final CardDriver driver = new CardDriver();
    public final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    public DriverHost() {
        driver.init(20480, port.getFis(), port.getFos(), app, null, TalreliaScanner.LOG_LEVEL_ERROR);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, TalreliaScanner.getFilter());
        driver.start();
    }

    /** The reader writes these bytes; returns the broadcasts that came of them. */
    public List<Intent> fromReader(byte[]... chunks) throws Exception {
        broadcasts.clear();
        for (byte[] chunk : chunks) {
            port.deviceOut().write(chunk);
            Thread.sleep(100);
        }
        // until nothing more has come for 100 ms after the first broadcast, or for 500 ms before it
        for (int quiet = 0; quiet < (broadcasts.isEmpty() ? 500 : 100); ) {
            int before = broadcasts.size();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = broadcasts.size() == before ? quiet + 20 : 0;
        }
        return broadcasts;
    }

    public List<Event> toReader(int count) throws Exception {
        return Frames.read(port.deviceIn(), count, 3000);
    }
}
