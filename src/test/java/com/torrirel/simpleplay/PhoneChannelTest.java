/*
 * Calls each method of the phone channel on a MainActivity built fresh for every test, and also
 * checks the SystemUtil helpers. Device state is set through Robolectric shadows before the call:
 * telephony, location, notifications, vibrator and Build. The call helper waits up to 3 s on the
 * "phone" channel, and send also asserts a null answer. getLocation depends on DartRunner
 * answering permission requests as the "permission" system property says, so that property is
 * cleared when the test ends.
 */
package com.torrirel.simpleplay;

import static com.torrirel.simpleplay.DartRunner.Reply.NOT_IMPLEMENTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.hms.aaid.HmsInstanceId;
import com.sun.net.httpserver.HttpServer;
import com.torrirel.simpleplay.app.App;
import com.torrirel.simpleplay.utils.SystemUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhoneChannelTest {

    private MainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * If 3 s pass with no reply, this answers DartRunner.Reply.NO_REPLY rather than null, so
     * send's assertNull fails.
     */
    private Object call(String method, Map<String, Object> arguments) throws InterruptedException {
        return DartRunner.call(activity, "phone", method, arguments, 3000);
    }

    /** For the calls that answer null once done. */
    private void send(String method, Map<String, Object> arguments) throws InterruptedException {
        assertNull(call(method, arguments));
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void getIMEIIsEmptyFromApi29() throws Exception {
        // The channel answers an empty string rather than an IMEI at API 29 and above, the level
        // this test expects to run at.
        assertEquals("", call("getIMEI", null));
    }

    @Test
    public void getIDFAIsTheAndroidId() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", call("getIDFA", null));
    }

    @Test
    public void getOaidIsLookedUpOnceThenCached() throws Exception {
        // Clearing the static App.oaid forces a real lookup through OaidUtils, which passes on
        // whatever non-empty OAID the service reports.
        App.oaid = null;
        Object oaid = call("getOaid", null);
        assertFalse(((String) oaid).isEmpty());
        assertEquals(oaid, App.oaid);
        // Planting "cached" proves that the second call reads App.oaid and does not ask the
        // service again.
        App.oaid = "cached";
        assertEquals("cached", call("getOaid", null));
    }

    @Test
    public void getDeviceNameCapitalisesTheManufacturer() throws Exception {
        // "xiaomi" and "MI 9" give "Xiaomi MI 9": the manufacturer's first letter is upper-cased,
        // then a space and the model are added.
        ShadowBuild.setManufacturer("xiaomi");
        ShadowBuild.setModel("MI 9");
        assertEquals("Xiaomi MI 9", call("getDeviceName", null));
    }

    @Test
    public void getNetCompanyNamesTheOperatorFromMccMnc() throws Exception {
        // With no SIM operator set, the channel gives its no-SIM text. After setting MCC 460 and
        // MNC 01, it names that operator.
        assertEquals("无sim卡", call("getNetCompany", null));
        telephony().setSimOperator("46001");
        assertEquals("中国联通", call("getNetCompany", null));
    }

    @Test
    public void checkPushOpenFollowsTheNotificationSetting() throws Exception {
        assertEquals(true, call("checkPushOpen", null));
        // Turning notifications off in the NotificationManager shadow flips the answer from true
        // to false.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(false, call("checkPushOpen", null));
    }

    @Test
    public void openPushSettingStartsThisAppsNotificationSettings() throws Exception {
        send("openPushSetting", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("com.torrirel.simpleplay", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void getLocationAsksPermissionThenAnswersTheLastFix() throws Exception {
        ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        try {
            // The first request is denied, giving empty lat and lng strings and request code 100.
            // After switching to grant, the second call answers the shadowed fix, formatted as
            // strings.
            System.setProperty("permission", "deny");
            assertEquals(Map.of("lat", "", "lng", ""), call("getLocation", null));
            assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
            System.setProperty("permission", "grant");
            assertEquals(Map.of("lat", "30.27", "lng", "120.15"), call("getLocation", null));
        } finally {
            // Cleared so later tests get DartRunner's default of granting.
            System.clearProperty("permission");
        }
    }

    @Test
    public void hmsTokenIsReadFromPrefsAndDeletedAtHms() throws Exception {
        HmsInstanceId hms = HmsInstanceId.getInstance(activity);
        String token = hms.getToken("10000001", "HCM");
        // getHMSToken reads the token from the app's preferences under HWSToken, not from HMS.
        activity.getSharedPreferences("com.torrirel.simpleplay", Context.MODE_PRIVATE).edit().putString("HWSToken", token).apply();
        assertEquals(token, call("getHMSToken", null));
        send("deleteHMSToken", null);
        // After deleteHMSToken, HMS hands out a different token for the same app id and scope.
        assertNotEquals(token, hms.getToken("10000001", "HCM"));
    }

    @Test
    public void getChannelIsTheManifestsChannel() throws Exception {
        assertEquals("official", call("getChannel", null));
    }

    @Test
    public void removeBadgeAnswersNull() throws Exception {
        send("removeBadge", null);
    }

    @Test
    public void vibrateDefaultsTo50Milliseconds() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With no time argument the vibration lasts 50 ms. An Integer time of 300 gives 300 ms.
        send("vibrate", null);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        send("vibrate", Map.of("time", 300));
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void installApkStartsThePackageInstallerForTheFile() throws Exception {
        // ApkUtil starts nothing for a path that is not a file, so the APK must really exist. Two
        // bytes are enough because only the intent is checked.
        File apk = new File(activity.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        send("installApk", Map.of("apkPath", apk.getPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // From API 24 ApkUtil builds the URI with the authority packageName + ".fileprovider", and
        // this checks that authority.
        assertEquals("com.torrirel.simpleplay.fileprovider", intent.getData().getAuthority());
    }

    @Test
    public void getVideoCacheUrlLeavesHlsAndProxiesTheRest() throws Exception {
        // A URL ending in .m3u8 comes back unchanged rather than being routed through the proxy.
        assertEquals("http://cdn.example/live.m3u8", call("getVideoCacheUrl", Map.of("videoUrl", "http://cdn.example/live.m3u8")));

        byte[] video = "mp4 bytes".getBytes(StandardCharsets.UTF_8);
        // Port 0 on loopback lets the origin server take any free port.
        HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.createContext("/v.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        origin.start();
        try {
            String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/v.mp4";
            String proxied = (String) call("getVideoCacheUrl", Map.of("videoUrl", url));
            assertNotEquals(url, proxied);
            try (InputStream in = new URL(proxied).openStream()) {
                assertArrayEquals(video, in.readAllBytes());
            }
            // Reading the proxied URL fetched the origin once. The finished download is the only
            // entry left in video-cache.
            assertEquals(1, new File(App.Companion.getInstance().getCacheDir(), "video-cache").list().length);
        } finally {
            origin.stop(0);
        }
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        assertEquals(NOT_IMPLEMENTED, call("nosuch", null));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void systemUtilHelpersForOtherCode() {
        assertEquals(1, SystemUtil.versionCode(activity));
        assertEquals("1.0.0", SystemUtil.versionName(activity));
        // At xxhdpi the density is 3, so 9.2 dp is 27.6 px, which rounds to 28. 101 px is 33.67
        // dp, which rounds to 34; both helpers round to nearest.
        assertEquals(28, SystemUtil.dp2px(9.2f));
        assertEquals(34, SystemUtil.px2dp(activity, 101f));
        assertEquals("无sim卡", SystemUtil.INSTANCE.getCellularOperatorType(activity));
        telephony().setSimOperator("46000");
        // Once a SIM operator is set, the answer turns into the text saying mobile data is not on,
        // since no data connection is shadowed.
        assertEquals("数据流量未打开", SystemUtil.INSTANCE.getCellularOperatorType(activity));
    }
}
