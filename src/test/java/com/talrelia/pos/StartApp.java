package com.talrelia.pos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrelia.driver.Frames;
import com.talrelia.driver.event.Event;
import com.talrelia.pos.activity.MainActivity;
import com.work.api.open.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android_serialport_api.SerialPort;
import vendor_api_server.ApiServer;

/**
 * The README's start command: the app on its Robolectric host against the API server stand-in,
 * a card tapped on the reader stand-in, and what the screen shows printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(12, "cheoa 1.1.2".getBytes());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ApiClient.getApiConfig().setHostName(server.hostName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SerialPort port = SerialPort.opened("/dev/ttyHSL1");
        port.deviceOut().write(Frames.frame(6, 0x30, 0x22, new byte[]{0x04, 0x12, 0x34, 0x56, 0x78}));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Event event : Frames.read(port.deviceIn(), 1, 1000)) {
            System.out.println("reader got: " + event);
        }
        System.out.println("server got: " + server.requests);
        for (int id : new int[]{R.id.imei, R.id.result, R.id.cardType, R.id.cardContent, R.id.address, R.id.lng_lat}) {
            TextView view = activity.findViewById(id);
            System.out.println(app.getResources().getResourceEntryName(id) + ": " + view.getText()
                    + (view.isShown() ? "" : " (hidden)"));
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("dialogs: " + activity.getSupportFragmentManager().getFragments());
        controller.pause().stop().destroy();
        server.stop();
    }
}
