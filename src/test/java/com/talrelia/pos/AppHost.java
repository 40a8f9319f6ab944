package com.talrelia.pos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.talrelia.driver.Frames;
import com.talrelia.driver.event.Event;
import com.talrelia.pos.activity.MainActivity;
import com.talrelia.pos.factory.AMapManager;
import com.work.api.open.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import android_serialport_api.SerialPort;
import vendor_api_server.ApiServer;

/**
 * The app as its host runs it: the application Robolectric made from the manifest, the API server
 * stand-in that ApiClient is pointed at, the reader's side of the serial port, and MainActivity.
 */
public class AppHost implements AutoCloseable {
    public final ApiServer server;
    public final SerialPort port = SerialPort.opened("/dev/ttyHSL1");
    public ActivityController<MainActivity> controller;

    public AppHost(int latestCode) throws Exception {
        server = new ApiServer(latestCode, "latest app".getBytes());
        // utilcodex keeps the application of the process that first asked for it
        Utils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ApiClient.getApiConfig().setHostName(server.hostName());
        // a new screen gets a new location manager, as in a new process
        Field instance = AMapManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Frames.read(port.deviceIn(), Integer.MAX_VALUE, 50);
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Lets the main looper run until the condition holds or five seconds have passed. */
    public boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** The reader sends a frame to the app, and the app's broadcasts are delivered. */
    public void fromReader(int code, int arg1, int arg2, byte[] data) throws Exception {
        port.deviceOut().write(Frames.frame(code, arg1, arg2, data));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<Event> toReader(int count) throws Exception {
        return Frames.read(port.deviceIn(), count, 3000);
    }

    public void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Override
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
