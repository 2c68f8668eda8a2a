/*
 * Routes Dart calls on one channel to device queries and actions, most of them handed to helpers
 * such as SystemUtil, ApkUtil and TipHelp. Replies go through callbackMainThread on the main
 * looper. Location is the one two-step flow. When neither location permission is granted,
 * getLocation saves the Result in the static locationResult and asks for permission. The public
 * static getLocationResult can then answer it with a lat/lng map of strings. The OAID is cached in
 * App.oaid after the first lookup, and the HMS token is read from shared preferences.
 */
package com.torrirel.simpleplay.channel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.danikula.videocache.HttpProxyCacheServer;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.torrirel.simpleplay.app.App;
import com.torrirel.simpleplay.utils.ApkUtil;
import com.torrirel.simpleplay.utils.OaidUtils;
import com.torrirel.simpleplay.utils.SystemUtil;
import com.torrirel.simpleplay.utils.TipHelp;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Handles "com.torrirel.simpleplay/phone": device identifiers, notification settings, location, push
 * token, badge, vibration, APK install and video cache URLs. Calls that produce a value answer
 * through the main looper.
 */
public class FlutterChannelPhone implements MethodChannel.MethodCallHandler {

    /**
     * Request code of the location permission request made in getLocation.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 100;

    private final FlutterEngine flutterEngine;
    private final FlutterActivity mActivity;

    private final Handler handler;

    /**
     * Holds the pending getLocation Result while the permission dialog is open. It is static so
     * the activity's permission callback can reach it without this instance. A second getLocation
     * made before that callback overwrites it.
     */
    public static MethodChannel.Result locationResult;

    public FlutterChannelPhone(FlutterEngine flutterEngine, FlutterActivity mActivity) {
        this.flutterEngine = flutterEngine;
        this.mActivity = mActivity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void registerWith() {
        new MethodChannel(flutterEngine.getDartExecutor(), "com.torrirel.simpleplay/phone").setMethodCallHandler(this);
    }

    @SuppressLint({"HardwareIds", "SimpleDateFormat"})
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "getIMEI":
                getIMEI(result);
                break;
            case "getIDFA":
                getIDFA(result);
                break;
            case "getOaid":
                getOaid(result);
                break;
            case "getDeviceName":
                getDeviceName(result);
                break;
            case "getNetCompany":
                getNetCompany(result);
                break;
            case "getSystemLanguage":
                getSystemLanguage(result);
                break;
            case "checkPushOpen":
                checkPushOpen(result);
                break;
            case "openPushSetting":
                openPushSetting();
                callbackMainThread(result, null);
                break;
            case "getLocation":
                getLocation(result);
                break;
            case "getHMSToken":
                getHMSToken(result);
                break;
            case "deleteHMSToken":
                deleteHMSToken(result);
                break;
            case "getChannel":
                getChannel(result);
                break;
            case "removeBadge":
                ShortcutBadger.removeCount(mActivity);
                callbackMainThread(result, null);
                break;
            case "vibrate": {
                // time defaults to 50 when Dart omits it. The value is cast to int, so Dart has to
                // send an integer.
                int time = 50;
                if (call.argument("time") != null) {
                    time = call.argument("time");
                }
                vibrate(result, time);
                break;
            }
            case "installApk":
                String apkPath = call.argument("apkPath");
                // Replies null right after handing the path to ApkUtil, without waiting for the
                // install to finish.
                ApkUtil.installApp(mActivity, apkPath);
                callbackMainThread(result, null);
                break;
            case "getVideoCacheUrl": {
                String videoUrl = call.argument("videoUrl");
                getVideoCacheUrl(videoUrl, result);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * HLS playlists ending in .m3u8 come back unchanged, as does any URL when App.getProxy()
     * returns null. Example: with a running proxy, an .mp4 URL is swapped for the proxy's URL for
     * it, so playback goes through the cache server.
     */
    private void getVideoCacheUrl(String videoUrl, MethodChannel.Result result) {
        if (videoUrl.endsWith(".m3u8")) {
            callbackMainThread(result, videoUrl);
        } else {
            HttpProxyCacheServer proxy = App.getProxy();
            if (proxy == null) {
                callbackMainThread(result, videoUrl);
            } else {
                callbackMainThread(result, proxy.getProxyUrl(videoUrl));
            }
        }
    }

    private void getChannel(MethodChannel.Result result) {
        callbackMainThread(result, SystemUtil.getChannel(mActivity));
    }

    private void getNetCompany(MethodChannel.Result result) {
        callbackMainThread(result, SystemUtil.getSubscriptionOperatorType(mActivity));
    }

    private void getSystemLanguage(MethodChannel.Result result) {
        callbackMainThread(result, SystemUtil.getSystemLanguage());
    }

    private void getDeviceName(MethodChannel.Result result) {
        callbackMainThread(result, SystemUtil.getSystemModel());
    }

    @SuppressLint({"HardwareIds", "SimpleDateFormat"})
    private void getIDFA(MethodChannel.Result result) {
        // Under this method name Dart receives the Android ID from SystemUtil.
        callbackMainThread(result, SystemUtil.getAndroidId());
    }

    private void getOaid(MethodChannel.Result result) {
        // The first call asks OaidUtils asynchronously and caches the answer in App.oaid, and
        // later calls reply from the cache. Calls made while the first lookup is still running
        // each start a lookup of their own.
        if (App.oaid == null) {
            new OaidUtils(oaid -> {
                App.oaid = oaid;
                callbackMainThread(result, oaid);
            }).getDeviceIds(mActivity);
        } else {
            callbackMainThread(result, App.oaid);
        }
    }

    private void getIMEI(MethodChannel.Result result) {
        callbackMainThread(result, SystemUtil.getImei());
    }

    private void checkPushOpen(MethodChannel.Result result) {
        // 判断应用是否有权限发送通知
        boolean isOpened = false;
        // Any exception from the notification query is logged, and the reply is then false.
        try {
            isOpened = NotificationManagerCompat.from(mActivity).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackMainThread(result, isOpened);
    }

    /**
     * Chooses the settings intent by API level. API 26 and up take EXTRA_APP_PACKAGE. API 21 to 25
     * take the app_package and app_uid extras. Older versions open the app's details page.
     * FLAG_ACTIVITY_NEW_TASK is set on every branch.
     */
    private void openPushSetting() {
        Intent intent = new Intent();
        //UID为uid或app_uid 对应了Build.VERSION_CODES常量的大小判断
        // 8.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
        }
        // 5.0以上到8.0以下
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", mActivity.getPackageName());
            intent.putExtra("app_uid", mActivity.getApplicationInfo().uid);
        }
        // 其他低版本或者特殊版本
        else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
            intent.setData(uri);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    private void getLocation(MethodChannel.Result result) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Permission is requested only when both fine and coarse are missing. With either one
        // granted, the location is answered at once.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 权限结果回来后再用保存的 result 返回位置
            locationResult = result;
            // The reply to Dart waits until the permission callback passes locationResult to
            // getLocationResult.
            ActivityCompat.requestPermissions(mActivity, permissions, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            getLocationResult(mActivity, result);
        }
    }

    /**
     * Always answers with a map holding lat and lng as strings. Empty strings mean no permission,
     * no enabled GPS or network provider, or no last known fix. It reads only the cached last
     * known location and never asks for a fresh fix. Example: a last fix at 30.25, 120.16 gives
     * {lat: "30.25", lng: "120.16"}.
     */
    public static void getLocationResult(Context context, MethodChannel.Result result) {
        // Checked again here because the user may have denied the dialog before this runs.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Map<String, String> map = new HashMap<>();
            map.put("lat", "");
            map.put("lng", "");
            new Handler(Looper.getMainLooper()).post(() -> {
                //在主线程返回结果
                result.success(map);
            });
            return;
        }
        //获取所有可用的位置提供器
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // getProviders(true) lists only enabled providers. GPS is preferred, and network is used
        // only when GPS is off.
        List<String> providers = locationManager.getProviders(true);
        String locationProvider = "";
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("lat", "");
            map.put("lng", "");
            new Handler(Looper.getMainLooper()).post(() -> {
                //在主线程返回结果
                result.success(map);
            });
            return;
        }
        //获取Location
        Location location = locationManager.getLastKnownLocation(locationProvider);
        Map<String, String> map = new HashMap<>();
        if (location == null) {
            map.put("lat", "");
            map.put("lng", "");
        } else {
            map.put("lat", "" + location.getLatitude());
            map.put("lng", "" + location.getLongitude());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            //在主线程返回结果
            result.success(map);
        });
    }

    private void getHMSToken(MethodChannel.Result result) {
        // Replies with the token saved under HWSToken in the app's preferences, or "" if none has
        // been stored. It does not contact HMS.
        SharedPreferences sp = mActivity.getSharedPreferences("com.torrirel.simpleplay", Context.MODE_PRIVATE);
        String token = sp.getString("HWSToken", "");
        callbackMainThread(result, token);
    }

    private void deleteHMSToken(MethodChannel.Result result) {
        // Runs on a new thread so the HMS call stays off the main thread. The scope is the app_id
        // read from the AGConnect config. Dart is answered once the deletion is done, or with an
        // error when it fails.
        new Thread() {
            @Override
            public void run() {
                try {
                    // create agc config instance
                    AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(mActivity);

                    // delete the token
                    String scope = config.getString("client/app_id");
                    HmsInstanceId.getInstance(mActivity).deleteToken(scope, "HCM");

                    Log.i("HMS Token", "token deleted successfully");
                    callbackMainThread(result, null);

                } catch (ApiException e) {
                    Log.e("HMS Token", "deleteToken failed." + e);
                    // The failure goes back as a Flutter error with code deleteToken and the
                    // exception message, which Dart sees as a PlatformException.
                    handler.post(() -> result.error("deleteToken", e.getMessage(), null));
                }
            }
        }.start();
    }

    private void vibrate(MethodChannel.Result result, int time) {
        // Replies right away, without waiting for the vibration to end.
        TipHelp.Vibrate(mActivity, time);
        callbackMainThread(result, null);
    }

    private void callbackMainThread(MethodChannel.Result result, Object object) {
        // Shared reply path for every value-returning call, so Result.success always runs on the
        // main looper.
        handler.post(() -> result.success(object));
    }

}
