package com.talrelia.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import com.talrelia.pos.activity.MainActivity;
import com.work.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The README's start command: the app on its Robolectric host against the API server stand-in,
 * which offers a newer app; a card is tapped on the reader stand-in, and what the reader, the
 * server and the screen got is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (AppHost host = new AppHost(12)) {
            MainActivity activity = host.start();
            host.fromReader(6, 0x30, 0x22, new byte[]{0x04, 0x12, 0x34, 0x56, 0x78});
            host.await(() -> host.server.cardTaps.size() == 1);
            System.out.println("reader got: " + host.toReader(1));
            host.server.requests.forEach(request -> System.out.println("server got: " + request));
            for (int id : new int[]{R.id.imei, R.id.result, R.id.cardType, R.id.cardContent, R.id.address, R.id.lng_lat}) {
                TextView view = activity.findViewById(id);
                System.out.println("screen " + activity.getResources().getResourceEntryName(id) + ": " + view.getText());
            }
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("dialogs: " + activity.getSupportFragmentManager().getFragments());
            Intent[] download = new Intent[1];
            host.await(() -> (download[0] = shadowOf(activity.getApplication()).getNextStartedService()) != null);
            System.out.println("download started: " + download[0].getStringExtra("url"));
            // the host runs the service it was asked to start
            Service service = Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1).get();
            File apk = new File(service.getFilesDir(), "cheoa-12.apk");
            host.await(apk::exists);
            Thread.sleep(200);
            System.out.println("downloaded: " + apk + ", " + apk.length() + " bytes");
        }
    }
}
