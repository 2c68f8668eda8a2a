package com.torrirel.simpleplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.torrirel.simpleplay.event.MainActivityOnPause;
import com.torrirel.simpleplay.event.MainActivityOnStart;
import com.torrirel.simpleplay.event.MainActivityOnStop;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import oss.OssServer;

/**
 * The start: plays the app's Dart side and no more. Robolectric starts the app as Android does (App from the
 * manifest, then MainActivity through setup()); each call of -Dcalls goes through the engine's messenger and
 * its reply is printed. Calls are "channel method key=value ..." separated by ";" (channel: phone, mob or ali;
 * whole numbers go as Integer). Device state: -Dlocation=lat,lng (a last known GPS fix), -Doperator=MCCMNC
 * (the SIM's operator), -Dpermission=deny (the answer to a permission request, granted otherwise).
 * Without -Doss.endpoint, the ali channel talks to the OSS replacement of stubs/ on a free loopback port.
 * Its name is outside surefire's default includes, so mvn test skips it; the README starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DartRunner {

    /**
     * The replies that carry no value.
     */
    enum Reply { NOT_IMPLEMENTED, NO_REPLY }

    private static ShadowActivity.PermissionsRequest answered;

    /**
     * Sends one call on a channel of the activity's engine and waits up to waitMillis, idling the main
     * looper, for its reply; a permission request on the way is answered as -Dpermission says.
     */
    static Object call(MainActivity activity, String channel, String method, Map<String, Object> arguments,
                       long waitMillis) throws InterruptedException {
        Object[] reply = {Reply.NO_REPLY};
        activity.getFlutterEngine().getDartExecutor().send("com.torrirel.simpleplay/" + channel,
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply[0] = "error(" + errorCode + ", " + errorMessage + ")";
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = Reply.NOT_IMPLEMENTED;
                    }
                });
        for (long end = System.currentTimeMillis() + waitMillis; reply[0] == Reply.NO_REPLY && System.currentTimeMillis() < end; ) {
            answerPermissionRequest(activity);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply[0];
    }

    private static void answerPermissionRequest(MainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        boolean grant = !"deny".equals(System.getProperty("permission"));
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String location = System.getProperty("location");
        if (location != null) {
            String[] latLng = location.split(",");
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLng[0]));
            fix.setLongitude(Double.parseDouble(latLng[1]));
            ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        String operator = System.getProperty("operator");
        if (operator != null) {
            ShadowTelephonyManager telephonyManager = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
            telephonyManager.setSimOperator(operator);
        }
        if (System.getProperty("oss.endpoint") == null) {
            File uploads = Files.createTempDirectory("oss-uploads").toFile();
            System.setProperty("oss.endpoint", new OssServer(uploads).endpoint());
            System.out.println("OSS replacement at " + System.getProperty("oss.endpoint") + ", uploads land in " + uploads);
        }
        EventBus.getDefault().register(this);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StringBuilder toasts = new StringBuilder();
        for (String text : System.getProperty("calls", "").split(";")) {
            String[] words = text.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            Map<String, Object> arguments = new LinkedHashMap<>();
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                arguments.put(pair[0], value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value) : value);
            }
            int shown = ShadowToast.shownToastCount();
            Object reply = call(controller.get(), words[0], words[1], arguments, 3000);
            System.out.println(words[0] + " " + words[1] + " " + arguments + " -> " + reply);
            if (ShadowToast.shownToastCount() > shown) {
                toasts.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            }
        }
        System.out.print(toasts);
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: action=" + intent.getAction() + " data=" + intent.getData() + " type=" + intent.getType());
        }
        long vibrated = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
        if (vibrated > 0) {
            System.out.println("vibration: " + vibrated + " ms");
        }
        controller.pause().stop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MainActivityOnStart event) {
        System.out.println("event: MainActivityOnStart");
    }

    @Subscribe
    public void onEvent(MainActivityOnPause event) {
        System.out.println("event: MainActivityOnPause");
    }

    @Subscribe
    public void onEvent(MainActivityOnStop event) {
        System.out.println("event: MainActivityOnStop");
    }
}
