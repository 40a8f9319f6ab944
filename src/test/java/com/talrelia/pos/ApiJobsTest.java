package com.talrelia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.http.network.model.ResponseWork;
import com.talrelia.pos.activity.MainActivity;
import com.talrelia.pos.dialog.UpdateAppDialog;
import com.talrelia.pos.model.UserApi;
import com.work.api.open.ApiClient;
import com.work.api.open.Cheoa;
import com.work.api.open.model.GetLatestAppResp;
import com.work.api.open.model.PutLngLatReq;
import com.work.api.open.model.UpdateRegularInfoStatusByMachineReq;
import com.work.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A2-A4, A7, A8, A10: the screen's requests and the server's answers, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the card icon's drawable was made from, read through the Robolectric
     * shadow, so it can be compared with R.mipmap ids.
     */
    private static int icon(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.cardIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void a10EachCallSendsItsFieldsAndTheParamObject() throws Exception {
        try (AppHost host = new AppHost(12)) {
            ((UserApi) ApiClient.getApiConfig().getParamObj()).setVersionCode(11);
            // Answers are added from the callbacks while the test thread polls the size, so a
            // copy-on-write list is used.
            List<ResponseWork> answers = new CopyOnWriteArrayList<>();
            PutLngLatReq position = new PutLngLatReq();
            position.setImei("0861");
            position.setLat(39.9);
            UpdateRegularInfoStatusByMachineReq tap = new UpdateRegularInfoStatusByMachineReq();
            tap.setImei("0861");
            tap.setCardId("04aa");
            // Each call waits for its answer before the next is made, so the server's requests
            // list holds them in the same order as the methods array below.
            Cheoa.getSession().getLatestApp((req, resp) -> answers.add(resp));
            assertTrue(host.await(() -> answers.size() == 1));
            Cheoa.getSession().putLngLat(position, (req, resp) -> answers.add(resp));
            assertTrue(host.await(() -> answers.size() == 2));
            Cheoa.getSession().putHeart(position, (req, resp) -> answers.add(resp));
            assertTrue(host.await(() -> answers.size() == 3));
            Cheoa.getSession().updateRegularInfoStatusByMachine(tap, (req, resp) -> answers.add(resp));
            assertTrue(host.await(() -> answers.size() == 4));

            String[] methods = {"appUpdate.getLatestApp", "monitor.putLngLat", "monitor.putHeart",
                    "passenger.updateRegularInfoStatusByMachine"};
            for (int i = 0; i < 4; i++) {
                Map<String, String> sent = host.server.requests.get(i);
                assertEquals(methods[i], sent.get("method"));
                assertEquals("r_pos", sent.get("store"));
                // The version code set to 11 above reaches every request as the string field
                // versionCode.
                assertEquals("11", sent.get("versionCode"));
                assertTrue(answers.get(i).isSuccess());
            }
            GetLatestAppResp latest = (GetLatestAppResp) answers.get(0);
            // The host was built with 12, so the server answers with that code and an apk named
            // after it.
            assertEquals(12, latest.getData().getCode());
            assertTrue(latest.getData().getAppUrl().endsWith("/apk/cheoa-12.apk"));
            assertEquals("39.9", host.server.positions.get("0861").get("lat"));
            assertEquals("39.9", host.server.heartbeats.get("0861").get("lat"));
            assertEquals("04aa", host.server.cardTaps.get(0).get("cardId"));
            assertEquals("card 04aa tapped on 0861", answers.get(3).getMessage());
        }
    }

    @Test
    public void a2StartSendsHeartbeatAndLatestAppQueryAndIgnoresBack() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            assertTrue(host.await(() -> host.server.requests.size() >= 2));
            assertEquals("0", host.server.heartbeats.get("0").get("imei"));
            // Monitor requests are filtered out, so the check does not depend on where the
            // heartbeat falls relative to the latest-app query.
            assertEquals("appUpdate.getLatestApp", host.server.requests.stream()
                    .filter(r -> !r.get("method").startsWith("monitor")).findFirst().get().get("method"));
            assertEquals(activity.getString(R.string.text_store_m_channel, "1.1.1"), host.server.requests.get(0).get("version"));
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void a3CardIsShownAndSentOncePerPanel() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            byte[] card = {0x04, 0x0A, (byte) 0xFF, 0x10};
            // Code 6 with 0x30, 0x22 is the frame these tests use for a card; 0x21 is used for a
            // QR code below.
            host.fromReader(6, 0x30, 0x22, card);
            assertTrue(host.await(() -> host.server.cardTaps.size() == 1));
            // The card bytes 04 0A FF 10 are shown as lower-case hex, two digits per byte.
            assertEquals("040aff10", text(activity, R.id.cardContent));
            assertEquals(activity.getString(R.string.text_type_4), text(activity, R.id.cardType));
            assertEquals(R.mipmap.my_sch_order, icon(activity));
            assertEquals("040aff10", host.server.cardTaps.get(0).get("cardId"));

            // Three seconds of looper time pass; the same card read now is not sent again.
            host.tick(3);
            host.fromReader(6, 0x30, 0x22, card);
            // await only runs tasks already due, so the clock stays at three seconds for the whole
            // five-second wait.
            assertFalse(host.await(() -> host.server.cardTaps.size() == 2));
            // At four seconds the panel is hidden, and the same card then counts as a new tap.
            host.tick(1);
            assertEquals(View.GONE, activity.findViewById(R.id.cardLayout).getVisibility());
            host.fromReader(6, 0x30, 0x22, card);
            assertTrue(host.await(() -> host.server.cardTaps.size() == 2));

            // A two-byte payload is answered with the toast_card_no message.
            host.fromReader(6, 0x30, 0x22, new byte[]{0x02, 0x01});
            assertTrue(host.await(() -> activity.getString(R.string.toast_card_no).equals(ShadowToast.getTextOfLatestToast())));
        }
    }

    @Test
    public void a4QrCodeIsShownAndSent() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            host.fromReader(6, 0x30, 0x21, "PAY-7788-QR".getBytes());
            assertTrue(host.await(() -> host.server.cardTaps.size() == 1));
            assertEquals("PAY-7788-QR", text(activity, R.id.cardContent));
            assertEquals(activity.getString(R.string.text_type_code), text(activity, R.id.cardType));
            assertEquals(R.mipmap.icon_scan_code, icon(activity));
            assertEquals("PAY-7788-QR", host.server.cardTaps.get(0).get("cardId"));
        }
    }

    @Test
    public void a7NewerAppIsDownloaded() throws Exception {
        try (AppHost host = new AppHost(12)) {
            MainActivity activity = host.start();
            assertTrue(host.await(() -> activity.getSupportFragmentManager().findFragmentByTag("update_app") instanceof UpdateAppDialog));
            Intent[] started = new Intent[1];
            // getNextStartedService takes the intent off Robolectric's queue, so it is kept in a
            // one-element array that the lambda can write.
            assertTrue(host.await(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedService()) != null));
            assertEquals(DownloadService.class.getName(), started[0].getComponent().getClassName());
            // Robolectric only records the start request, so the service is built and started here
            // by hand.
            DownloadService service = Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1).get();
            File apk = new File(service.getFilesDir(), "cheoa-12.apk");
            // The file is complete once its length matches the body the server was given, "latest
            // app".
            assertTrue(host.await(() -> apk.length() == "latest app".length()));
            assertEquals("latest app", new String(Files.readAllBytes(apk.toPath())));
        }
    }

    @Test
    public void a7SameVersionShowsNoDialog() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            assertTrue(host.await(() -> host.server.requests.size() >= 2));
            // A condition that never holds makes await run the looper for its full five seconds,
            // giving a late dialog time to appear.
            host.await(() -> false);
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("update_app"));
        }
    }

    @Test
    public void a8ServerErrorsAreShown() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            ((UserApi) ApiClient.getApiConfig().getParamObj()).setStore(null);
            Cheoa.getSession().putHeart(new PutLngLatReq(), activity);
            assertTrue(host.await(() -> "no store channel: log in again".equals(ShadowToast.getTextOfLatestToast())));

            // Port 1 on the loopback address refuses the connection, and the client's exception
            // text reaches the toast.
            ApiClient.getApiConfig().setHostName("http://127.0.0.1:1/interface?method=");
            Cheoa.getSession().getLatestApp(activity);
            // String.valueOf turns a null toast text into "null", so contains does not fail before
            // any toast exists.
            assertTrue(host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Connection refused")));
        }
    }
}
