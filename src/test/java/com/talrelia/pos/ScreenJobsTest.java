package com.talrelia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.talrelia.pos.activity.MainActivity;
import com.talrelia.pos.dialog.CardDialog;
import com.talrelia.pos.factory.AMapManager;
import com.talrelia.pos.utils.GPSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** A5 location, A6 network and signal, A9 the card dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    // Tiananmen in WGS-84
    private static final double LAT = 39.908692, LON = 116.397477;

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id an ImageView's drawable was created from; taking a root View lets it
     * work on the dialog's view too.
     */
    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static AMapLocation fix(double lat, double lon, float speed, float bearing, int accuracy) throws Exception {
        // The fix is converted from WGS-84 to GCJ-02 first, so the app's conversion back can be
        // checked against LAT and LON.
        DPoint gcj = new CoordinateConverter(RuntimeEnvironment.getApplication()).from(CoordinateConverter.CoordType.GPS).coord(new DPoint(lat, lon)).convert();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(gcj.getLatitude());
        fix.setLongitude(gcj.getLongitude());
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        // The accuracy status picks the GPS icon in these tests: 1 gives strength_4, 0 gives
        // strength_2, -1 gives strength.
        fix.setGpsAccuracyStatus(accuracy);
        fix.setAddress("Tiananmen, Beijing");
        return fix;
    }

    /** The screen with the real AMap client stopped: the fixes come from the test, as the SDK gives them. */
    private static AMapManager location(AppHost host, MainActivity activity) throws Exception {
        // Waits for the start-up requests, then stops the real client so only the fixes passed in
        // by the test reach the manager.
        host.await(() -> host.server.requests.size() >= 2);
        AMapManager manager = AMapManager.getInstance(activity);
        manager.onStop();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void a5FixIsShownAndSentInWgs84() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            View root = activity.getWindow().getDecorView();
            AMapLocation fix = fix(LAT, LON, 36f, 90f, 1);
            location(host, activity).onLocationChanged(fix);
            assertEquals("Tiananmen, Beijing", text(root, R.id.address));
            assertEquals(R.drawable.strength_4, image(root, R.id.gps_state));
            // The label shows the GCJ-02 coordinates as received, longitude first, followed by
            // speed 36 and bearing 90.0.
            assertEquals("gps , " + fix.getLongitude() + " , " + fix.getLatitude() + " , 36km/h , 90.0°", text(root, R.id.lng_lat));
            assertTrue(host.await(() -> host.server.positions.containsKey("0")));
            Map<String, String> sent = host.server.positions.get("0");
            // The sent position is back in WGS-84: within 2e-5 degrees of the original, with at
            // most six decimals.
            assertEquals(LAT, Double.parseDouble(sent.get("lat")), 2e-5);
            assertEquals(LON, Double.parseDouble(sent.get("lng")), 2e-5);
            assertTrue(sent.get("lat").matches("\\d+\\.\\d{1,6}"));
            assertEquals("36", sent.get("speed"));
            assertEquals("90", sent.get("direction"));
            assertEquals("1", sent.get("gpsAccuracyStatus"));
        }
    }

    @Test
    public void a5LocationBranches() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            View root = activity.getWindow().getDecorView();
            AMapManager manager = location(host, activity);
            manager.onLocationChanged(fix(LAT, LON, 0f, 0f, 0));
            assertEquals(R.drawable.strength_2, image(root, R.id.gps_state));
            // moved about 427 m east with no speed and no bearing: both come from the previous fix
            manager.onLocationChanged(fix(LAT, LON + 0.005, 0f, 0f, -1));
            assertEquals(R.drawable.strength, image(root, R.id.gps_state));
            assertTrue(text(root, R.id.lng_lat).contains("speed8km/h , bearing"));
            assertTrue(host.await(() -> "8".equals(host.server.positions.get("0").get("speed"))));
            Map<String, String> sent = host.server.positions.get("0");
            // Due east gives a bearing of 90, allowed to round down to 89.
            assertTrue(sent.get("direction").matches("89|90"));
            // 0.005 degrees of longitude at latitude 39.9 is about 0.005 × 111320 m × cos 39.9° ≈
            // 427 m; the sent distance must be within 2 m of that.
            assertEquals(427, Integer.parseInt(sent.get("distance")), 2);

            // the 60th fix also sends the heartbeat
            long hearts = host.server.requests.stream().filter(r -> "monitor.putHeart".equals(r.get("method"))).count();
            // Two fixes came before, so i from 3 to 60 supplies the 3rd to 60th; exactly one more
            // heartbeat must arrive.
            for (int i = 3; i <= 60; i++) {
                manager.onLocationChanged(fix(LAT, LON, 10f, 10f, 1));
            }
            assertTrue(host.await(() -> host.server.requests.stream().filter(r -> "monitor.putHeart".equals(r.get("method"))).count() == hearts + 1));

            AMapLocation error = new AMapLocation("lbs");
            error.setErrorCode(12);
            error.setErrorInfo("缺少定位权限 请到http://lbs.amap.com/api/android-location-sdk/guide/utilities/errorcode/查看错误码说明,错误详细信息:no permission");
            manager.onLocationChanged(error);
            // The toast carries the full error info after the code and '>'.
            assertEquals("location error:12>" + error.getErrorInfo(), ShadowToast.getTextOfLatestToast());
            // The label keeps the code, the start of the info and the detail after the colon; the
            // link and the text around it are cut out.
            assertTrue(text(root, R.id.lng_lat).startsWith("12/缺少定位权限  :no permission"));
            assertFalse(text(root, R.id.lng_lat).contains("lbs.amap.com"));
        }
    }

    @Test
    public void gpsUtilConversionAndBearing() throws Exception {
        AMapLocation gcj = fix(LAT, LON, 0f, 0f, 0);
        DPoint wgs = GPSUtil.gcj02ToWgs84(gcj.getLatitude(), gcj.getLongitude());
        assertEquals(LAT, wgs.getLatitude(), 1e-5);
        assertEquals(LON, wgs.getLongitude(), 1e-5);
        // At this point GCJ-02 lies about 0.00135 degrees north of WGS-84, so the round trip above
        // undoes a real shift.
        assertEquals(0.00135, gcj.getLatitude() - LAT, 1e-4);
        // Steps of 0.01 degrees north, east, south and west from (30, 120) give bearings 0, 90,
        // 180 and 270.
        assertEquals(0f, GPSUtil.bearingBetweenLocations(30, 120, 30.01, 120), 0.01f);
        assertEquals(90f, GPSUtil.bearingBetweenLocations(30, 120, 30, 120.01), 0.01f);
        assertEquals(180f, GPSUtil.bearingBetweenLocations(30, 120, 29.99, 120), 0.01f);
        assertEquals(270f, GPSUtil.bearingBetweenLocations(30, 120, 30, 119.99), 0.01f);
    }

    private static void network(AppHost host, MainActivity activity, NetworkInfo info) {
        // The active network is replaced on the shadow, and the connectivity broadcast is sent by
        // hand so the activity's receiver runs.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // One second of looper time lets delayed work after the change run.
        host.tick(1);
    }

    @Test
    public void a6NetworkLostAndRegained() throws Exception {
        try (AppHost host = new AppHost(11)) {
            // No network before start: the status stays empty and nothing reaches the server
            // within five seconds.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            MainActivity activity = host.start();
            assertEquals("", text(activity.getWindow().getDecorView(), R.id.result));
            assertFalse(host.await(() -> !host.server.requests.isEmpty()));

            network(host, activity, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(activity.getString(R.string.network_success), ShadowToast.getTextOfLatestToast());
            // Once connected, the status line is filled and a heartbeat for imei 0 is sent.
            assertEquals(activity.getString(R.string.dev_status_2, "0"), text(activity.getWindow().getDecorView(), R.id.result));
            assertTrue(host.await(() -> host.server.heartbeats.containsKey("0")));

            network(host, activity, null);
            assertEquals(activity.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());

            // a closed screen starts nothing when the network comes back
            host.controller.pause().stop().destroy();
            // The controller is cleared so AppHost.close does not destroy the activity a second
            // time.
            host.controller = null;
            int requests = host.server.requests.size();
            network(host, activity, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Thread.sleep(500);
            assertEquals(requests, host.server.requests.size());
        }
    }

    @Test
    public void a6SignalLevelPicksTheIcon() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Levels 0 to 4 map to strength through strength_4; level 5, outside that range, falls
            // back to strength like level 0.
            int[] icons = {R.drawable.strength, R.drawable.strength_1, R.drawable.strength_2,
                    R.drawable.strength_3, R.drawable.strength_4, R.drawable.strength};
            for (int level = 0; level < icons.length; level++) {
                // The loop variable is copied because the anonymous class can only use effectively
                // final locals.
                int shown = level;
                shadowOf(telephony).setSignalStrength(new SignalStrength() {
                    @Override
                    public int getLevel() {
                        return shown;
                    }
                });
                // Idling lets the screen react to the new strength before the icon is read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("level " + level, icons[level], image(activity.getWindow().getDecorView(), R.id.strength));
            }
        }
    }

    @Test
    public void a9CardDialogShowsRepeatsAndCloses() throws Exception {
        try (AppHost host = new AppHost(11)) {
            MainActivity activity = host.start();
            CardDialog dialog = new CardDialog();
            // checkRepeat is called before setVal with the same value; on the first show the
            // repeat mark stays hidden.
            dialog.checkRepeat("04aa");
            dialog.setVal("04aa");
            dialog.setType(activity.getString(R.string.text_type_4));
            dialog.show(activity.getSupportFragmentManager(), "card");
            shadowOf(Looper.getMainLooper()).idle();
            View root = dialog.requireView();
            assertEquals("04aa", text(root, R.id.content));
            assertEquals(activity.getString(R.string.text_type_4), text(root, R.id.type));
            assertEquals(R.mipmap.my_sch_order, image(root, R.id.icon));
            assertEquals(View.GONE, root.findViewById(R.id.repeat).getVisibility());

            // Two seconds later the same value again shows the repeat mark, and the new type
            // switches the icon to the scan-code one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            dialog.checkRepeat("04aa");
            dialog.setVal("04aa");
            dialog.setType(activity.getString(R.string.text_type_code));
            assertEquals(View.VISIBLE, root.findViewById(R.id.repeat).getVisibility());
            assertEquals(R.mipmap.icon_scan_code, image(root, R.id.icon));
            // The dialog is still up 2.9 seconds after the repeat and gone by 3.1, that is between
            // 4.9 and 5.1 seconds after the first show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertTrue(dialog.isAdded());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(dialog.isAdded());
        }
    }
}
